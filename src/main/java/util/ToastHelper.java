/*
 * Static helpers for user messages, connectivity and orientation checks and an app-info dialog,
 * plus an instance method that reads a raw resource as text. The toast methods do nothing when
 * given a null context. showError also logs under the tag MoneyCalculator. showSnack falls back to
 * a short toast when there is no view. isOnline and isOnWifi share activeNetwork, so both are
 * false when the connectivity service or an active network is missing.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import xyz.obviren.moneylist.R;

/**
 * Messages to the user, the network and orientation state, and raw resources.
 */
public class ToastHelper {

    public static void showToast(Context context, String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String text) {
        Log.e("MoneyCalculator", text);
        showMessage(context, text);
    }

    public static void showSnack(Activity activity, String text, View view) {
        if (view != null) {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
        } else {
            // The short duration matches the snackbar's.
            showToast(activity, text);
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected mobile data gives false here, while isOnline gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isLandscape(Context context) {
        // A null context gives false.
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Shows the app's name and version. */
    public static void openInfo(Activity activity) {
        // Stays "?" when the package lookup throws, so the dialog still opens.
        String version = "?";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.app_name) + " " + version)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    /** The text of res/raw/rawName, or null when it is missing or unreadable. */
    public String readRawText(Context context, String rawName) {
        // getIdentifier returns 0 for an unknown name, so a missing file yields null without
        // anything being opened.
        int id = context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
        if (id == 0) return null;
        try (InputStream in = context.getResources().openRawResource(id);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line, the last one included, gets a '\n', so "a\r\nb" reads back as
                // "a\nb\n".
                sb.append(line).append('\n');
            }
            return sb.toString();
        } catch (Exception e) {
            // Any read failure is printed and mapped to null, the same result as a missing
            // resource.
            e.printStackTrace();
            return null;
        }
    }
}
