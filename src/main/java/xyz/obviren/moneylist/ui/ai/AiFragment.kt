/*
 * Shows a screen where a button turns the current list level into a numbered text summary, sends
 * it for advice on a background coroutine and shows the reply. The reply lives in the view model's
 * result LiveData. The coroutine posts it, and the observer set up in onCreateView writes it to
 * the text view and refreshes the options menu. onPrepareOptionsMenu then shows the copy action
 * only while the result is non-empty, and that action puts the same result on the clipboard.
 */
package xyz.obviren.moneylist.ui.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ads.AiAdvisor
import app.storage.MoneyListStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import util.ToastHelper
import viewmodel.AiViewModel
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.model.MoneyItem_List

class AiFragment : Fragment() {

    private lateinit var btnAsk: Button
    private lateinit var tvResult: TextView
    private lateinit var viewModel: AiViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.ai_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_ai, container, false)
        btnAsk = view.findViewById(R.id.ai_button_ask)
        tvResult = view.findViewById(R.id.ai_text_result)

        // The view model is scoped to the fragment, so the result outlives view recreation. The
        // observer is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel = ViewModelProvider(this).get(AiViewModel::class.java)
        viewModel.result.observe(viewLifecycleOwner) { result ->
            showResult(result)
        }

        btnAsk.setOnClickListener { onAskClicked(it) }

        setupActionBar() //動作條

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_copy) {
            copyResultToClipboard()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.action_copy)
        if (item != null) {
            val result = viewModel.result.value
            item.isVisible = !result.isNullOrEmpty()
        }
    }

    private fun copyResultToClipboard() {
        val result = viewModel.result.value

        if (result.isNullOrEmpty()) {
            return
        }

        val clipboardManager = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("AI Response", result)
        clipboardManager.setPrimaryClip(clipData)
        ToastHelper.showToast(activity, "\u5df2\u8907\u88fd\u5230\u526a\u8cbc\u7c3f")
    }

    private fun buildPrompt(): String? {

        // 確保資料已初始化
        if (MoneyListStore.items == null || MoneyListStore.currentChildren == null) {
            ToastHelper.showError(activity, "no data.")
            return null
        }
        // Only the children of the current level are summarised, not the whole list. The null
        // check above is what the !! below relies on.
        val items = MoneyListStore.currentChildren
        //formatItems->return a string.
        return formatItems(items!!)
    }

    private fun showResult(result: String?) {
        tvResult.text = result
        // This makes the framework call onPrepareOptionsMenu again, so the copy action's
        // visibility follows the new result.
        activity?.invalidateOptionsMenu()
    }

    private fun onAskClicked(view: View) {
        tvResult.text = "Processing..."

        val prompt = buildPrompt()
        if (prompt == null) {
            // No data: nothing is sent, and the last result is shown again.
            showResult(viewModel.result.value)
            return
        }

        // A new scope is made on each click and is not tied to the fragment's lifecycle. postValue
        // hands the response to the main thread for the observer.
        CoroutineScope(Dispatchers.Default).launch {
            val response = AiAdvisor.requestAdvice(prompt.trim())
            viewModel.result.postValue(response)
        }
    }

    private fun setupActionBar() {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        if (actionBar == null) {
            Log.e("MoneyCalculator", "no actionbar.")
            return
        }

        actionBar.title = "AI Suggests"
        actionBar.setDisplayUseLogoEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
    }

    /**
     * Skips ignored entries, folders with a zero total or no folder name, and items with no title
     * or zero money. Items become "n. title, $money". Folders become "name. $total" set off by
     * newlines, with no number, but they still advance the count. Example: item A 5, folder F
     * totalling 3 and item B 2 give "1. A, $5", "F. $3" and "3. B, $2".
     */
    fun formatItems(moneyItems: List<MoneyItem_List>): String {

        if (moneyItems.isEmpty()) return ""

        val stringBuilder = StringBuilder()
        var count = 1

        for (item in moneyItems) {

            if (item.b_ignore)
                continue

            if (item.b_is_Folder) {
                if (item.nextFolderTotal == 0)
                    continue
                val folderName = item.folderName
                if (folderName.isNullOrEmpty())
                    continue
                stringBuilder.append("\n")
                stringBuilder.append(item.folderName + ". ")
                stringBuilder.append("$" + item.nextFolderTotal)
                stringBuilder.append("\n")
            } else {
                val title = item.title
                if (title.isNullOrEmpty())
                    continue
                val money = item.money
                if (money == 0)
                    continue
                stringBuilder.append("$count. ")
                stringBuilder.append(item.title + ", ")
                stringBuilder.append("$$money")
                stringBuilder.append("\n")
            }

            //增加計數
            count++
        }

        // Trimming drops the leading newline that a first folder adds and the final newline. If
        // every entry is skipped, the result is an empty string, which buildPrompt still returns
        // as non-null, so a request is sent.
        return stringBuilder.toString().trim()
    }
}
