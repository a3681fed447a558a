/*
 * Robolectric tests of the backup menu, driven through MainActivity. They cover a local backup
 * restored from a picked file, the pickers started by the import and folder choices, and deleting
 * data from the settings tab. chooseBackupOption opens the menu dialog and taps a choice by index.
 * Picker results are played back with receiveResult so that MainActivity.onActivityResult handles
 * them.
 */
package tools

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import app.storage.MoneyListStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.idle
import xyz.obviren.moneylist.resetStore
import xyz.obviren.moneylist.rows
import xyz.obviren.moneylist.startMain
import java.io.File
import java.io.FileInputStream

@RunWith(RobolectricTestRunner::class)
class BackupControllerTest {
    @Before fun setUp() = resetStore()

    /** Menu Backup, then the dialog's choice number [which]. */
    private fun chooseBackupOption(activity: MainActivity, which: Int) {
        shadowOf(activity).clickMenuItem(R.id.action_backup)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        shadowOf(dialog).clickOnItem(which)
        idle()
    }

    @Test fun backupToLocalThenRestoreFromThePickedFileBringsTheListBack() {
        val activity = startMain()
        val before = rows(activity)
        chooseBackupOption(activity, 0)
        // The backup path is read from the toast, after its "Backup saved to " prefix.
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("Backup saved to "))
        assertTrue(file.isFile)

        MoneyListStore.items!!.removeAt(0)
        activity.refreshUi()
        assertEquals(before.size - 1, rows(activity).size)

        chooseBackupOption(activity, 1)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(39305, started.requestCode)
        val uri = Uri.parse("content://xyz.obviren.moneylist.test/backup.json")
        // Serves the backup file's bytes for the content uri that the played-back picker result
        // carries.
        shadowOf(activity.contentResolver).registerInputStream(uri, FileInputStream(file))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The removed item is back, and the restored list was also saved, with four items at the
        // top level.
        assertEquals(before, rows(activity))
        assertEquals(4, MoneyListStore.loadItems(activity)!!.size)
    }

    @Test fun importAndFolderChoicesStartTheirPickers() {
        val activity = startMain()
        // Choices 2 and 3 map to the import and folder request codes.
        for ((which, code) in listOf(2 to 39312, 3 to 39313)) {
            chooseBackupOption(activity, which)
            assertEquals(code, shadowOf(activity).nextStartedActivityForResult.requestCode)
        }
    }

    @Test fun deleteDataEmptiesTheListAndTheSavedCopy() {
        val activity = startMain()
        activity.findViewById<View>(R.id.nav_view).findViewById<View>(R.id.settings_fragment).performClick()
        idle()
        activity.findViewById<View>(R.id.btn_delete).performClick()
        idle()
        assertEquals(0, MoneyListStore.items!!.size)
        @Suppress("DEPRECATION")
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("user"))
        activity.findViewById<View>(R.id.nav_view).findViewById<View>(R.id.blank_fragment).performClick()
        // Back on the list tab, no rows are drawn.
        assertEquals(emptyList<String>(), rows(activity))
    }
}
