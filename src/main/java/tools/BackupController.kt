package tools

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import app.storage.MoneyListStore
import com.google.gson.Gson
import util.ToastHelper
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import java.io.File

/**
 * Loads, backs up, restores and deletes the saved list for MainActivity. Built before onCreate, so
 * the constructor keeps only the activity.
 */
class BackupController(private val activity: MainActivity) {

    /** Loads the saved list into the store and returns the screen to the root level. */
    fun reloadFolders() {
        MoneyListStore.items = MoneyListStore.loadItems(activity)
        showRoot()
    }

    /** The choices start what MainActivity.onActivityResult handles, under the same request codes. */
    fun showBackupOptions() {
        val choices = arrayOf(
            activity.getString(R.string.backup_to_local),
            activity.getString(R.string.restore_from_file),
            activity.getString(R.string.import_file),
            activity.getString(R.string.pick_folder)
        )
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.backup_options))
            .setItems(choices) { _, which ->
                when (which) {
                    0 -> backupToLocal()
                    1 -> pick(Intent.ACTION_GET_CONTENT, 39305)
                    2 -> pick(Intent.ACTION_OPEN_DOCUMENT, 39312)
                    3 -> activity.startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 39313)
                }
            }
            .setNegativeButton(activity.getString(R.string.cancel), null)
            .show()
    }

    private fun pick(action: String, requestCode: Int) {
        val intent = Intent(action).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        if (action == Intent.ACTION_OPEN_DOCUMENT) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        activity.startActivityForResult(intent, requestCode)
    }

    /** Writes the list, as the app saves it, to a file in the app's own storage. */
    fun backupToLocal(): File? {
        return try {
            val dir = activity.getExternalFilesDir(null) ?: activity.filesDir
            val file = File(dir, "moneylist_backup.json")
            file.writeText(Gson().toJson(MoneyListStore.items ?: ArrayList<Any>()), Charsets.UTF_8)
            ToastHelper.showMessage(activity, activity.getString(R.string.backup_saved_fmt, file.absolutePath))
            file
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showError(activity, "error: " + e.localizedMessage)
            null
        }
    }

    /** Replaces the whole list with the JSON at the uri, by MainActivity's own import. */
    fun restoreFromUri(uri: Uri) {
        activity.importFromUri(uri)
    }

    /** Removes the saved list and empties the one on screen. */
    fun deleteData() {
        MoneyListStore.saveItems(activity, null)
        MoneyListStore.items = ArrayList()
        showRoot()
        activity.refreshUi()
        ToastHelper.showMessage(activity, activity.getString(R.string.data_deleted))
    }

    private fun showRoot() {
        MoneyListStore.currentChildren = MoneyListStore.items
        MoneyListStore.currentItem = null
        MoneyListStore.isFolder = false
        MoneyListStore.currentTitle = ""
        MoneyListStore.selectedIds.clear()
    }
}
