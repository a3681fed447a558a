// Stand-in for Firebase Storage (not served here): a listener for transfer progress.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
