/*
 * Robolectric tests for MainActivity's banner ad and in-app update check. startOn fakes the active
 * network before launching the activity. The banner is shown and loading on Wi-Fi, and hidden with
 * no child on mobile data or with no network. The update tests feed results back under request
 * code 39314 and swap Play's update-manager factory for StoreUpdateFactory so that a fake manager
 * offers an update. They also check that, with no store, the check ends without finishing the
 * activity or starting any flow.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.idle
import xyz.obviren.moneylist.resetStore
import xyz.obviren.moneylist.startMain
import xyz.obviren.moneylist.until
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdsAndUpdateTest {
    @Before fun setUp() = resetStore()

    /** Starts the app on a connected network of the given type, or with none. */
    private fun startOn(type: Int?): MainActivity {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null type sets no active network at all, which stands for being offline.
        shadowOf(manager).setActiveNetworkInfo(type?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
        })
        val activity = startMain()
        idle()
        return activity
    }

    private fun banner(activity: MainActivity) = activity.findViewById<FrameLayout>(R.id.bannerAdFloatingContainer)

    @Test fun onWifiTheBannerLoadsIntoTheContainer() {
        val activity = startOn(ConnectivityManager.TYPE_WIFI)
        assertEquals(View.VISIBLE, banner(activity).visibility)
        assertEquals(1, banner(activity).childCount)
        val ad = banner(activity).getChildAt(0) as AdView
        assertEquals(activity.getString(R.string.banner_ad_unit_id), ad.adUnitId)
        // The size string is also the failure message, so a mismatch shows the actual size.
        assertTrue(ad.adSize.toString(), ad.adSize.toString().endsWith("_as"))
        assertTrue(ad.isLoading)
    }

    @Test fun offWifiOrOfflineTheBannerIsHidden() {
        // Each pass launches a fresh activity on the new network state.
        for (type in listOf(ConnectivityManager.TYPE_MOBILE, null)) {
            val activity = startOn(type)
            assertEquals(View.GONE, banner(activity).visibility)
            assertEquals(0, banner(activity).childCount)
        }
    }

    @Test fun theUpdateFlowsResultIsReported() {
        val activity = startMain()
        shadowOf(activity).callOnActivityResult(39314, Activity.RESULT_CANCELED, null)
        // RESULT_CANCELED is 0, hence the code in the message.
        assertEquals("Update app failed! Result code: 0", ShadowToast.getTextOfLatestToast())
        shadowOf(activity).callOnActivityResult(39314, Activity.RESULT_OK, null)
        assertEquals("app is updated okay!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * instrumentedPackages lets Robolectric shadow Play core's update classes, so
     * StoreUpdateFactory.create replaces the real factory.
     */
    @Test
    @Config(shadows = [StoreUpdateFactory::class], instrumentedPackages = ["com.google.android.play.core.appupdate"])
    fun anUpdateThatAllowsTheImmediateTypeStartsTheImmediateFlow() {
        val store = FakeAppUpdateManager(RuntimeEnvironment.getApplication())
        // Offers version code 2 with the immediate update type allowed.
        store.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        StoreUpdateFactory.store = store
        startMain()
        // Polls until the activity has launched the fake's immediate flow.
        until { store.isImmediateFlowVisible }
    }

    @Test fun withNoStoreTheUpdateCheckFailsQuietly() {
        val activity = startMain()
        // The check runs on AsyncTask's serial executor: a task queued after it runs once it is done.
        val checked = CountDownLatch(1)
        // The marker task runs only after the queued update check, so the latch opening means the
        // check has finished.
        AsyncTask.SERIAL_EXECUTOR.execute { checked.countDown() }
        assertTrue(checked.await(10, TimeUnit.SECONDS))
        // Gives results posted back to the main looper time to run before the assertions.
        for (i in 0 until 10) { idle(); Thread.sleep(20) }
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).lastIntentSenderRequest)
    }
}

/** Hands the app Play's own fake update manager in place of the store's. */
@Implements(AppUpdateManagerFactory::class)
class StoreUpdateFactory {
    companion object {
        var store: AppUpdateManager? = null
        /**
         * A test must set store before startMain; with store unset, create throws.
         */
        @JvmStatic @Implementation fun create(context: Context): AppUpdateManager = store!!
    }
}
