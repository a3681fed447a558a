/*
 * Robolectric tests of cloud backup from the settings tab: upload then restore, restore with
 * nothing uploaded, a failed CloudDownloadTask, and the buttons that depend on sign-in. Before
 * each test, FirebaseAuth is signed out and the moneylist.storage.dir property is pointed at a
 * fresh temporary folder; tearDown undoes both. signIn plays back the Google sign-in result,
 * confirm accepts a dialog, and until waits for the asynchronous cloud work.
 */
package xyz.obviren.moneylist

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import app.cloud.CloudDownloadTask
import app.storage.MoneyListStore
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CloudJobsTest {
    @get:Rule val tmp = TemporaryFolder()

    @Before fun setUp() {
        resetStore()
        FirebaseAuth.getInstance().signOut()
        System.setProperty("moneylist.storage.dir", tmp.newFolder("storage").path)
    }

    /** Leaves no signed-in user behind for other test classes in this sandbox. */
    @After fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        System.clearProperty("moneylist.storage.dir")
    }

    private fun tab(activity: MainActivity, id: Int) {
        activity.findViewById<View>(R.id.nav_view).findViewById<View>(id).performClick()
        idle()
    }

    private fun tap(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Visible means exactly VISIBLE; GONE and INVISIBLE both count as hidden.
     */
    private fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps sign-in and plays back the Google sign-in screen's answer. */
    private fun signIn(activity: MainActivity) {
        tap(activity, R.id.sign_in_button)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The played-back result carries a default account under the googleSignInAccount extra.
        val data = Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        idle()
    }

    /** Taps [id] and answers OK to its confirm dialog. */
    private fun confirm(activity: MainActivity, id: Int) {
        tap(activity, id)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test fun uploadThenRestoreFromTheCloudBringsTheUploadedListBack() {
        val activity = startMain()
        val before = rows(activity)
        tab(activity, R.id.settings_fragment)
        signIn(activity)
        confirm(activity, R.id.btn_upload)
        // The upload ends with a dialog rather than a toast, so the dialog's message is polled.
        until { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "Data saved to the cloud." }

        // Drops an item after the upload so that the restore has something to bring back.
        MoneyListStore.items!!.removeAt(0)
        confirm(activity, R.id.btn_restore)
        // Waits for the list to reach its uploaded size before comparing rows.
        until { MoneyListStore.items!!.size == before.size }
        tab(activity, R.id.blank_fragment)
        assertEquals(before, rows(activity))
    }

    @Test fun restoreWithNothingUploadedLeavesTheList() {
        val activity = startMain()
        val before = rows(activity)
        tab(activity, R.id.settings_fragment)
        signIn(activity)
        confirm(activity, R.id.btn_restore)
        // With nothing in the fresh storage folder, the download URL lookup fails and is reported
        // by a toast.
        until { ShadowToast.getTextOfLatestToast()?.startsWith("getDownloadUrl(): fail.") == true }
        tab(activity, R.id.blank_fragment)
        assertEquals(before, rows(activity))
    }

    @Test fun aFailedDownloadIsReportedToTheHandler() {
        val activity = startMain()
        tab(activity, R.id.settings_fragment)
        signIn(activity)
        val reported = ArrayList<String>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) { reported.add("${msg.what} ${msg.obj}") }
        }
        // Runs the task directly with a null third argument; with nothing uploaded, the download
        // fails.
        CloudDownloadTask(activity, handler, null).execute()
        until { reported.isNotEmpty() }
        // The handler gets what 4 and an object whose text starts with error, read as "4
        // error...".
        assertTrue(reported[0], reported[0].startsWith("4 error"))
    }

    @Test fun cloudButtonsShowOnlyWhileSignedIn() {
        val activity = startMain()
        tab(activity, R.id.settings_fragment)
        val cloud = listOf(R.id.btn_upload, R.id.btn_restore, R.id.sign_out_and_disconnect)
        assertEquals(listOf(false, false, false), cloud.map { shown(activity, it) })
        // Both leave buttons are tried in turn, each after a fresh sign-in.
        for (leave in listOf(R.id.sign_out_button, R.id.disconnect_button)) {
            signIn(activity)
            // While signed in, the three cloud buttons show and sign-in is hidden.
            assertEquals(listOf(true, true, true, false), (cloud + R.id.sign_in_button).map { shown(activity, it) })
            tap(activity, leave)
            until { shown(activity, R.id.sign_in_button) }
            assertEquals(listOf(false, false, false), cloud.map { shown(activity, it) })
            // Either way, no Firebase user remains.
            assertEquals(null, FirebaseAuth.getInstance().currentUser)
        }
    }
}
