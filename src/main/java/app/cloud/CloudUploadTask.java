/*
 * Uploads a local file to the signed-in user's object in Firebase Storage and reports the outcome
 * to a Handler, with a progress dialog shown while the request is issued. doInBackground only
 * starts the upload, and onPostExecute closes the dialog right after. The upload task is chained
 * with continueWithTask into a download-URL request. A failure in either step reaches the single
 * failure listener. Success and failure both send what = 4, so the receiver tells them apart only
 * by the text in obj.
 */
package app.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import app.storage.MoneyListStore;

import java.io.File;
import java.net.URI;

import xyz.obviren.moneylist.R;

public class CloudUploadTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final ProgressDialog progressDialog;

    private URI fileUri = null;
    private final Handler handler;

    private final StorageReference storageRef;

    public CloudUploadTask(Activity activity, Handler handler, URI fileUri) {
        this.activity = activity;
        this.handler = handler;
        this.progressDialog = new ProgressDialog(activity);
        this.fileUri = fileUri;
        this.storageRef = FirebaseStorage.getInstance().getReference();
    }

    private boolean uploadFile() {
        // A missing file URI or user returns false before anything starts, so the handler receives
        // no message at all.
        if (this.fileUri == null)
            return false;

        if (MoneyListStore.currentUser == null)
            return false;

        // File(URI) accepts only an absolute hierarchical file: URI and throws
        // IllegalArgumentException for anything else.
        Uri uri = Uri.fromFile(new File(this.fileUri));
        Log.d("MoneyCalculator", "uploadFromUri:src:" + uri.toString());

        // This is the same path CloudDownloadTask reads, so an upload replaces the object a later
        // download fetches.
        String path = "MoneyCalculator/" + MoneyListStore.currentUser.getUid() + "/m001.json";
        final StorageReference dataRef = storageRef.child(path);
        // Upload file to Firebase Storage
        dataRef.putFile(uri)
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task)
                            throws Exception {
                        // Rethrowing the upload's exception fails the chained task, which routes
                        // the error to onFailure instead of requesting a URL.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }

                        Log.d("MoneyCalculator", "uploadFromUri: upload success");

                        // Request the public download URL
                        return dataRef.getDownloadUrl();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUri) {
                        // Upload succeeded
                        Log.d("MoneyCalculator", "uploadFromUri: getDownloadUri success: " + downloadUri.toString());
                        if (handler != null) {
                            Message message = new Message();
                            // Success uses the same code as failure; obj carries the localized
                            // "saved" text for display.
                            message.what = 4;
                            message.obj = activity.getString(R.string.data_saved_cloud);
                            handler.sendMessage(message);
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Upload failed
                        Log.e("MoneyCalculator", "uploadFromUri:onFailure: " + e.getLocalizedMessage());

                        if (handler != null) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = "error at saved data to the cloud. " + e.getLocalizedMessage();
                            handler.sendMessage(message);
                        }
                    }
                });

        // A true result only means the upload was started; uploadInBackground ignores it either
        // way.
        return true;
    }

    protected Void uploadInBackground(Void... voids) {
        uploadFile();
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return uploadInBackground(voids);
    }

    /**
     * The dialog is dismissed only if it is showing, because onPreExecute skips showing it when
     * the activity is finishing.
     */
    protected void dismissProgress(Void avoid) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Void avoid) {
        dismissProgress(avoid);
    }

    @Override
    protected void onPreExecute() {

        if (activity == null || activity.isFinishing())
            return;

        // onPreExecute is already on the UI thread, so this block runs immediately, before
        // doInBackground.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });

    }
}
