/*
 * Downloads the signed-in user's data file from Firebase Storage into the app cache and reports
 * the outcome to a Handler. onPreExecute shows a non-cancelable progress dialog. doInBackground
 * only starts the asynchronous download, and onPostExecute dismisses the dialog, so the dialog
 * closes once the request is issued, not when the file arrives. The result arrives later through
 * Task listeners. On success the handler gets what = 3 with the local file's absolute path. On
 * failure it gets what = 4 with an error text.
 */
package app.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import util.ToastHelper;

import app.storage.MoneyListStore;

import java.io.File;

public class CloudDownloadTask extends AsyncTask<Void, Void, Void> {

    private final Activity activity;
    private final ProgressDialog progressDialog;

    private Uri uri = null;
    private Handler handler;

    private StorageReference storageRef;

    public CloudDownloadTask(Activity activity, Handler handler, Uri uri) {
        this.activity = activity;
        this.handler = handler;
        this.progressDialog = new ProgressDialog(activity);
        this.uri = uri;
        // Only the bucket root is kept; the per-user child path is built when the download runs.
        this.storageRef = FirebaseStorage.getInstance().getReference();
    }

    private void downloadFile() {

        // Create a reference with an initial file path and name
        try {

            // A null MoneyListStore.currentUser throws here and is handled by the catch below, so
            // no handler message is sent.
            String path = "MoneyCalculator/" + MoneyListStore.currentUser.getUid() + "/m001.json";
            StorageReference pathReference = storageRef.child(path);

            File rootPath = activity.getCacheDir();
            // The file name is fixed, so every download targets the same cache file. Any copy left
            // from an earlier run is deleted before the new download starts.
            File localFile = new File(rootPath, "MoneyCalculator_tmp_download.json");
            if (localFile.exists()){
                localFile.delete();
            }

            // Listeners added without an executor run on the main thread, so the handler callbacks
            // below arrive on the UI thread.
            pathReference.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    Log.d("MoneyCalculator", "download:SUCCESS -> " +localFile.getAbsolutePath());
                    // With no handler, the downloaded path is only logged and the file stays in
                    // the cache.
                    if (CloudDownloadTask.this.handler != null) {
                        Message message = new Message();
                        // The receiver must treat 3 as "file ready at the path in obj" and 4 as
                        // "show the text in obj".
                        message.what = 3;
                        message.obj = localFile.getAbsolutePath();
                        CloudDownloadTask.this.handler.sendMessage(message);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // A failure is logged and reported to the handler as a message dialog (what = 4).
                    Log.e("MoneyCalculator", "download:FAILURE", exception);
                    if (CloudDownloadTask.this.handler != null) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = "error at download data from the cloud. " + exception.getLocalizedMessage();
                        CloudDownloadTask.this.handler.sendMessage(message);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            ToastHelper.showToast(activity, "error: " + ex.getLocalizedMessage());
        }
    }

    protected Void runDownload(Void... voids) {
        downloadFile();
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runDownload(voids);
    }

    /**
     * The dialog is dismissed only if it is showing, because onPreExecute returns without showing
     * it when the activity is finishing.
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

        // onPreExecute already runs on the UI thread, so runOnUiThread executes this block
        // immediately, before doInBackground starts.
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
