/*
 * Shows an adaptive anchored banner ad inside a caller-supplied FrameLayout, gated on network
 * conditions. showBannerIfAllowed checks the activity, the layout, online state and an optional
 * Wi-Fi-only rule. It hides the container when a network rule fails, and otherwise posts the load
 * onto the layout's queue. loadBanner puts a fresh AdView in the container, sizes it from the
 * container width in dp, sets the test device list and starts the request.
 */
package app.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import xyz.obviren.moneylist.R;

public abstract class BannerAds {

    static void showBanner(Activity context, FrameLayout layout) {
        loadBanner(context, layout);
    }

    public static void showBannerIfAllowed(Activity context, FrameLayout layout, boolean onlyWiFi) {

        if (context == null || context.isFinishing())
            return;

        if (layout == null)
            return;

        if (!ToastHelper.isOnline(context)) {
            layout.setVisibility(View.GONE);
            return;
        }

        if (onlyWiFi && !ToastHelper.isOnWifi(context)) {
            layout.setVisibility(View.GONE);
            return;
        }

        // Posting runs the load after the pending layout pass, so the container usually has a
        // measured width when createAdaptiveSize reads it.
        layout.post(new Runnable() {
            @Override
            public void run() {
                showBanner(context, layout);
            }
        });
    }

    private static AdSize createAdaptiveSize(Activity context, FrameLayout layout) {
        if (layout == null)
            return null;

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = layout.getWidth();
        // An unmeasured container reports width 0, so the screen width is used instead. Example:
        // 1080 px at density 2.75 gives 392.7, which is truncated to 392 dp.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private static void loadBanner(Activity context, FrameLayout layout) {

        if (context == null || context.isFinishing())
            return;

        if (layout == null)
            return;

        try {
            AdView adView = new AdView(context);
            adView.setAdUnitId(context.getString(R.string.banner_ad_unit_id));
            // Clearing first means repeated calls replace the banner instead of stacking AdViews.
            layout.removeAllViews();
            layout.addView(adView);
            // A container hidden earlier by the offline or Wi-Fi checks, or by the catch below, is
            // made visible again here.
            if (!layout.isShown())
                layout.setVisibility(View.VISIBLE);

            AdSize adSize = createAdaptiveSize(context, layout);

            if (adSize != null) {

                adView.setAdSize(adSize);
                AdRequest adRequest = new AdRequest.Builder().build();

                List<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add(context.getResources().getString(R.string.test_id_moto_g_3));
                testDeviceIds.add("YOUR_TEST_DEVICE_ID");
                RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                // This configuration is global to MobileAds and is set before loadAd, so it
                // applies to this request.
                MobileAds.setRequestConfiguration(configuration);

                // Start loading the ad in the background.
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The container is hidden on any failure, so an empty ad slot takes no space.
            layout.setVisibility(View.GONE);
        }

    }
}
