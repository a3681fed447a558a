// Stand-in for Firebase Storage (not served here): the Task returned by
// StorageReference.putFile. The copy is already done when it is returned; this wraps the
// finished result and can report one progress event.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends DelegatingTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> delegate) {
        super(delegate);
    }

    /**
     * Calls the listener once, with the final snapshot, if the upload succeeded.
     */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        if (listener != null && isSuccessful()) {
            listener.onProgress(getResult());
        }
        return this;
    }

    public static class TaskSnapshot {
    }
}
