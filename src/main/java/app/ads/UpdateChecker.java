package app.ads;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import util.ToastHelper;

import xyz.obviren.moneylist.R;

/**
 * The background step only starts the check. The result arrives later through the success
 * listener, not through the returned value.
 */
public class UpdateChecker extends AsyncTask<Void, Void, Boolean> {

    private final Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
    }

    private void onUpdateInfoReady(AppUpdateManager appUpdateManager, Task<AppUpdateInfo> appUpdateInfoTask,
                                   AppUpdateInfo appUpdateInfo) {
        // An update flow starts only when an update is available and the immediate type is allowed.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // Request the update.

            ToastHelper.showToast(activity, activity.getString(R.string.update_exists));
            startUpdateFlow(activity, appUpdateManager, appUpdateInfoTask);
        }
    }

    private void startUpdateFlow(Activity activity, AppUpdateManager appUpdateManager, Task<AppUpdateInfo> appUpdateInfoTask) {

        if (activity != null
                && appUpdateManager != null
                && appUpdateInfoTask != null) {
            // getResult is safe here only because this runs from the success listener, after the
            // task has completed.
            AppUpdateInfo appUpdateInfo = appUpdateInfoTask.getResult();
            if (appUpdateInfo != null)
                try {
                    // The request code identifies this flow's result when it comes back to the
                    // activity.
                    appUpdateManager.startUpdateFlowForResult(
                            // Pass the intent that is returned by 'getAppUpdateInfo()'.
                            appUpdateInfo,
                            // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                            AppUpdateType.IMMEDIATE,
                            // The current activity making the update request.
                            activity,
                            // Include a request code to later monitor this update request.
                            39314);
                } catch (IntentSender.SendIntentException ex) {
                    // A failure to launch is only logged, and nothing retries it.
                    ex.printStackTrace();
                }
        }
    }

    protected Boolean checkForUpdate(Void... voids) {

        if (activity == null || activity.isFinishing())
            return false;

        // Creates instance of the manager.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Returns a task that checks for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Checks that the platform will allow the specified type of update.

        appUpdateInfoTask.addOnSuccessListener((result) -> onUpdateInfoReady(appUpdateManager, appUpdateInfoTask, result));

        // True means the check was started, not that an update exists.
        return true;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return checkForUpdate(voids);
    }
}
