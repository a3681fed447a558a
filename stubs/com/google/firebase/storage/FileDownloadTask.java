// Stand-in for Firebase Storage (not served here): the Task returned by
// StorageReference.getFile. The copy is already done when it is returned; this wraps the
// finished result.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends DelegatingTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(Task<TaskSnapshot> delegate) {
        super(delegate);
    }

    public static class TaskSnapshot {
    }
}
