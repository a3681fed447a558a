package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the AI screen's answer across view re-creation. */
class AiViewModel : ViewModel() {
    val result = MutableLiveData<String>()
}
