/*
 * Runs the main screen of a nested list of money items. It wires bottom navigation and the action
 * bar, loads sample data when the store is empty, and routes menu actions, activity results and
 * handler messages to the shared MoneyListStore state. The open folder path is kept as a stack of
 * ids in MoneyListStore.selectedIds, which navigateBack pops, and the action bar and menu are
 * rebuilt from that stack and the current destination. Item edits change
 * MoneyListStore.currentChildren, save MoneyListStore.items, and post message 2 to a Handler,
 * which MessageHandler turns into a CategoryListener call. Cloud backup writes the items as JSON
 * to a cache file for an upload task, and restore reads a downloaded file path from message 3.
 */
package xyz.obviren.moneylist

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import app.cloud.CloudDownloadTask
import app.cloud.CloudUploadTask
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import app.copy.ItemCopier
import app.copy.MoneyListUtils
import app.storage.MoneyListStore
import tools.BackupController
import app.ads.BannerAds
import app.ads.UpdateChecker
import util.ToastHelper
import xyz.obviren.moneylist.model.MoneyItem_List
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URI
import java.util.ArrayList
import java.util.Locale

/**
 * Holds the navigation, login and dialog state for the main screen, while the list data itself
 * lives in the MoneyListStore object that every method reads and writes.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Created on the first showProgress call and then reused. hideProgress only dismisses it, so
     * one instance serves every later login.
     */
    private var progressDialog: ProgressDialog? = null          // 共享的进度框
    /**
     * Set by initAuth. signInWithGoogleAccount does nothing while this is null, so initAuth must
     * run before a sign-in result is handled.
     */
    private var firebaseAuth: FirebaseAuth? = null              // Firebase 认证
    private var navController: NavController? = null            // 导航控制器
    /**
     * Set through setCategoryListener. notifyCategoryChanged dereferences it with !! and throws
     * when no listener is registered, while refreshUi and message 2 skip a null listener.
     */
    private var categoryListener: CategoryListener? = null
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, which is
     * the thread that creates the activity. Messages posted from the cloud tasks and the companion
     * helpers are therefore handled there.
     */
    private val messageHandler = MessageHandler()
    /**
     * Starts at blank_fragment and is then updated by the navigation listener. Back handling and
     * onPrepareOptionsMenu both branch on this value.
     */
    private var currentDestinationId: Int = R.id.blank_fragment
    /**
     * Built with this during field initialisation, which is before onCreate runs. The activity
     * uses it for reloadFolders, restoreFromUri and the backup options menu.
     */
    val dataManager: BackupController = BackupController(this)

    // Firebase 用户回调：关闭进度框并更新菜单
    private fun setCurrentUser(user: FirebaseUser?) {
        // The progress dialog is hidden first because both the sign-in callback and initAuth end
        // here, and initAuth may run when no dialog exists.
        hideProgress()
        // Stored globally, so uploadFile and downloadFromCloud can test for a logged-in user
        // without going through FirebaseAuth.
        MoneyListStore.currentUser = user
        // Invalidating the menu makes onPrepareOptionsMenu run again.
        invalidateOptionsMenu()
    }

    private fun showProgress(caption: String) {
        // The dialog is created lazily on the first call and is indeterminate because login time
        // is unknown.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.isIndeterminate = true
        }
        // The caption is replaced on every call, so the reused dialog always shows the latest
        // text.
        progressDialog!!.setMessage(caption)
        progressDialog!!.show()
    }

    private fun hideProgress() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    private fun signInWithGoogleAccount(acct: GoogleSignInAccount?) {
        // Returns silently when there is no account or initAuth has not yet run.
        if (acct != null && firebaseAuth != null) {
            showProgress("Login...")
            // The Google ID token becomes a Firebase credential. The access token argument is null
            // because only the ID token is used.
            val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
            // The listener is registered with the activity as scope, so the Play Services Task API
            // drops it when the activity stops.
            firebaseAuth!!.signInWithCredential(credential).addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.d("MoneyCalculator", "signInWithCredential:success")
                    setCurrentUser(firebaseAuth!!.currentUser)
                } else {
                    Log.e("MoneyCalculator", "signInWithCredential:failure", task.exception)
                    Snackbar.make(findViewById<View>(R.id.contentRoot), "Authentication Failed.", Snackbar.LENGTH_SHORT)
                        .show()
                    // A failed Firebase sign-in clears the stored user, so upload and download
                    // stay disabled.
                    setCurrentUser(null)
                }
                // setCurrentUser has already hidden the dialog, so this call finds it not showing
                // and does nothing.
                hideProgress()
            }
        }
    }

    /**
     * At the root, where the folder stack is empty, the Up arrow is hidden and the app name is
     * shown. Inside a folder, the Up arrow and MoneyListStore.currentTitle are shown. A press on
     * that arrow reaches onOptionsItemSelected as android.R.id.home.
     */
    private fun updateActionBar() {
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayUseLogoEnabled(true)
            supportActionBar.setDisplayShowHomeEnabled(true)
            if (MoneyListStore.selectedIds.size == 0) {
                supportActionBar.setDisplayHomeAsUpEnabled(false)
                supportActionBar.title = getString(R.string.app_name)
            } else {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.title = MoneyListStore.currentTitle
            }
        }
        // The menu is invalidated even when there is no action bar, because menu visibility
        // depends on the folder stack too.
        invalidateOptionsMenu()
    }

    /**
     * Passes the id to the registered listener. The listener must already be set, or the !!
     * throws.
     */
    fun notifyCategoryChanged(catId: Int) {
        categoryListener!!.onCategoryChanged(catId)
    }

    /**
     * Passing null unregisters the listener. refreshUi and MessageHandler tolerate that, but
     * notifyCategoryChanged does not.
     */
    fun setCategoryListener(listener: CategoryListener?) {
        categoryListener = listener
    }

    // 返回上一级文件夹；已在根目录时结束 Activity
    @Synchronized
    private fun navigateBack() {
        // The store is reset to the root before finishing, so the shared MoneyListStore state is
        // left at the top level.
        if (MoneyListStore.selectedIds.size == 0) {
            MoneyListStore.currentChildren = MoneyListStore.items
            MoneyListStore.currentItem = null
            MoneyListStore.isFolder = false
            MoneyListStore.currentTitle = ""
            finish()
            return
        }
        if (MoneyListStore.selectedIds.size > 0) {
            val lastId: Int = MoneyListStore.selectedIds.last()
            MoneyListStore.selectedIds.removeLast()
            val parentList = MoneyListUtils.findContainingList(lastId)
            // If no containing list is found, the id is still popped but currentChildren stays as
            // it was.
            if (parentList != null) {
                MoneyListStore.currentChildren = parentList
                MoneyListStore.currentItem = null
                if (MoneyListStore.selectedIds.size == 0) {
                    MoneyListStore.isFolder = false
                    MoneyListStore.currentTitle = ""
                }
            }
        }
        // The same constant, 571473921, is passed by refreshUi and by message 2, so every redraw
        // sends the listener this one value.
        notifyCategoryChanged(571473921)
        updateActionBar()
    }

    /**
     * Refreshes the listener, when one is present, and the action bar. Unlike
     * notifyCategoryChanged, it is safe to call before a listener is registered.
     */
    fun refreshUi() {
        if (categoryListener != null) {
            categoryListener!!.onCategoryChanged(571473921)
        }
        updateActionBar()
    }

    // 导出全部项目为临时 JSON 文件并上传，返回文件路径
    private fun exportAndUpload(): String {
        if (MoneyListStore.items != null) {
            val items = MoneyListStore.items
            if ((items?.size ?: 0) > 0) {
                for (item in MoneyListStore.items!!) {
                    // Only the top-level list is visited here, and items that already have a
                    // positive id keep it.
                    if (item.id <= 0) {
                        item.id = MoneyListUtils.generateId()
                    }
                }
                val json = Gson().toJson(MoneyListStore.items)
                try {
                    // createTempFile adds a unique part to the name, giving for example
                    // MoneyCalculator_tmp_<random>.json in cacheDir, so repeated exports do not
                    // collide.
                    val file = File.createTempFile("MoneyCalculator_tmp_", ".json", cacheDir)
                    if (file.exists()) {
                        file.deleteOnExit()
                    }
                    // use closes the stream even if write throws, and the catch below then reports
                    // the error.
                    FileOutputStream(file).use { stream ->
                        stream.write(json!!.toByteArray(Charsets.UTF_8))
                        stream.flush()
                    }
                    Log.d("MoneyCalculator", getString(R.string.export_ok) + "\n at " + file.absolutePath)
                    if (Uri.parse(file.toString()) != null) {
                        uploadFile(file.toURI())
                    }
                    // The path is returned even when uploadFile skipped the upload because no user
                    // is logged in.
                    return file.absolutePath
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showError(this, "error: " + e.localizedMessage)
                    return ""
                }
            }
        }
        return ""
    }

    /**
     * Does nothing without a logged-in user or a URI. Otherwise it starts CloudUploadTask with
     * messageHandler so the task can post back to this activity, and any exception thrown while
     * creating or starting the task is shown as an error.
     */
    private fun uploadFile(uri: URI?) {
        if (MoneyListStore.currentUser != null && uri != null) {
            try {
                CloudUploadTask(this, messageHandler, uri).execute()
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showError(this, "error at upload: " + e.localizedMessage)
            }
        }
    }

    /**
     * Works in two asynchronous steps. Firebase Storage first resolves a download URL for the
     * user's file, then CloudDownloadTask is started with that URL and messageHandler. Without a
     * login, it only shows a short toast.
     */
    private fun downloadFromCloud() {
        val user = MoneyListStore.currentUser
        if (user == null) {
            Toast.makeText(this, "bypass, no login.", Toast.LENGTH_SHORT).show()
            return
        }
        // The object path is keyed by the Firebase uid, so each account reads only its own
        // MoneyCalculator/<uid>/m001.json.
        val path = "MoneyCalculator/" + user.uid + "/m001.json"
        val storageRef = FirebaseStorage.getInstance().reference
        // downloadUrl is a Task<Uri>. Its success or failure listener runs once the lookup
        // completes, and a missing object ends in the failure toast.
        storageRef.child(path).downloadUrl
            .addOnSuccessListener { uri ->
                try {
                    CloudDownloadTask(this, messageHandler, uri).execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastHelper.showError(this, "error at upload: " + e.localizedMessage)
                }
            }
            .addOnFailureListener { exception ->
                Toast.makeText(
                    this,
                    "getDownloadUrl(): fail. " + exception.localizedMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
    }

    /**
     * Handles the Google sign-in result first and returns. All other request codes go through the
     * when below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Google 登录结果
        if (requestCode == 9001) {
            // getResult(ApiException::class.java) throws ApiException when sign-in failed or was
            // cancelled, which leads to the catch that clears the user.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                signInWithGoogleAccount(task.getResult(ApiException::class.java))
            } catch (e: ApiException) {
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
                Log.e("MoneyCalculator", "Google sign in failed:" + e.localizedMessage, e)
                setCurrentUser(null)
            }
            return
        }
        when (requestCode) {
            39305 -> {
                // For request code 39305, a selected URI is forwarded to
                // BackupController.restoreFromUri. A cancelled pick or a missing URI does nothing.
                if (resultCode == RESULT_OK && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        Log.d("MoneyCalculator", "Selected file URI: " + uri)
                        dataManager.restoreFromUri(uri)
                    }
                }
            }

            39312 -> {
                if (resultCode == RESULT_OK && data?.data != null) {
                    val uri = data.data!!
                    val type = contentResolver.getType(uri)
                    Log.d("MoneyCalculator", "Pick completed: " + uri + " " + type)
                    // takePersistableUriPermission throws SecurityException unless the picker
                    // granted persistable access, so the picking intent must request it. The call
                    // sits before importFromUri so the permission is taken before the import reads
                    // the URI.
                    contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                    importFromUri(uri)
                    return
                }
                // This is reached when the result is not OK or carries no URI, and the user sees
                // an error toast.
                Log.e("MoneyCalculator", "Pick file failed or cancelled.")
                Toast.makeText(this, "error: Pick file failed or cancelled.", Toast.LENGTH_LONG).show()
            }

            39313 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val uri = data.data
                    if (uri != null) {
                        // Request code 39313 only reports the chosen directory URI, through
                        // ToastHelper.showError.
                        ToastHelper.showError(this, "Selected directory: " + uri.toString())
                    }
                }
            }

            39314 -> {
                // For request code 39314, any result code other than RESULT_OK is shown as an
                // error that includes the code.
                if (resultCode != RESULT_OK) {
                    ToastHelper.showError(this, "Update app failed! Result code: " + resultCode)
                } else {
                    ToastHelper.showMessage(this, "app is updated okay!")
                }
            }

            else -> Log.d("MoneyCalculator", "else")
        }
    }

    /**
     * Sets up navigation first, then reloads folders and refreshes the UI. Sample data is loaded
     * only when the store has no items. Firebase auth, the banner, the update check and the back
     * handler are installed after that.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        // These five destinations count as top level, so NavigationUI shows no Up arrow on any of
        // them.
        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.blank_fragment,
            R.id.main_edit_fragment,
            R.id.category_one_fragment,
            R.id.search_fragment,
            R.id.settings_fragment
        ).build()
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupActionBarWithNavController(this, navController!!, appBarConfiguration)
        NavigationUI.setupWithNavController(navView!!, navController!!)
        // Records each destination and rebuilds the menu, because onPrepareOptionsMenu chooses
        // visible items by destination.
        navController!!.addOnDestinationChangedListener { _, destination, _ ->
            currentDestinationId = destination.id
            invalidateOptionsMenu()
        }
        dataManager.reloadFolders()
        refreshUi()
        val items = MoneyListStore.items
        // A null or empty item list triggers the bundled sample. It is saved again afterwards
        // whether or not the sample parsed.
        val shouldLoadSample = items == null || items.size == 0
        if (shouldLoadSample) {
            loadSampleData()
            MoneyListStore.saveItems(this@MainActivity, MoneyListStore.items)
        }
        initAuth()
        val bannerHost = findViewById<FrameLayout>(R.id.bannerAdFloatingContainer)
        // BannerAds decides whether to show a banner, and places it in bannerAdFloatingContainer
        // when it does.
        BannerAds.showBannerIfAllowed(this, bannerHost, true)
        UpdateChecker(this).execute()

        // 把返回键的默认行为拦截为自定义行为
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                // On blank_fragment, back pops one folder level, or finishes the activity at the
                // root. On the edit, category or search screens, it returns to blank_fragment. Any
                // other destination, such as settings, gets the default handling.
                override fun handleOnBackPressed() {
                    if (currentDestinationId == R.id.blank_fragment) {
                        if (MoneyListStore.selectedIds.size > 0) {
                            navigateBack()
                        } else finish()
                    } else if (currentDestinationId == R.id.main_edit_fragment ||
                        currentDestinationId == R.id.category_one_fragment || currentDestinationId == R.id.search_fragment
                    ) {
                        navController?.navigate(R.id.blank_fragment)
                    } else {
                        // 其他情况走系统默认
                        isEnabled = false
                        // isEnabled must be false before re-dispatching. Otherwise this callback
                        // would get the event again and recurse instead of reaching the default
                        // handling. It is enabled again for the next back press.
                        onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                    }
                }
            }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only inflates the menu. Which items are visible is decided in onPrepareOptionsMenu each
        // time the menu is invalidated.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Every branch ends by returning the result of super.onOptionsItemSelected. The only
     * exceptions are clear-priority with no items and paste with nothing to paste, which return
     * true early.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            // The Up arrow shown by updateActionBar arrives here as android.R.id.home and pops one
            // folder level.
            navigateBack()
        } else if (itemId == R.id.action_clear_priority) {
            val items = MoneyListStore.items
            // With no items there is nothing to sort, so no confirmation dialog is shown.
            if (items == null || items.size == 0) return true
            val dialogClickListener = DialogInterface.OnClickListener { di, i ->
                onClearDialogClick(di, i)
            }
            // The dialog cannot be cancelled by tapping outside it. OK calls
            // sortCurrentLevel(true) through onClearDialogClick, and Cancel dismisses it.
            AlertDialog.Builder(this@MainActivity)
                .setMessage(getString(R.string.backup_restore_dialog) + " " + getString(R.string.clear_priority) + " data?")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), dialogClickListener)
                .setNegativeButton(getString(R.string.cancel), dialogClickListener).show()
        } else {
            when (itemId) {
                R.id.action_info -> ToastHelper.openInfo(this)
                R.id.action_add -> {
                    val intent = Intent(this, EditActivity::class.java)
                    intent.putExtra("action", "addnew")
                    // Starts EditActivity with request code 0, which onActivityResult only logs.
                    // The list is refreshed instead through onRestart when the user returns.
                    startActivityForResult(intent, 0)
                }

                R.id.action_backup -> dataManager.showBackupOptions()
                R.id.action_edit_folder -> {
                    // Opens the editor for the innermost open folder, which is the last id on the
                    // stack. At the root the item does nothing.
                    if (MoneyListStore.selectedIds.size >= 1) {
                        val lastId: Int = MoneyListStore.selectedIds[MoneyListStore.selectedIds.size - 1]
                        showItemById(this, messageHandler, lastId)
                    }
                }

                R.id.action_back -> {
                    if (MoneyListStore.selectedIds.size == 0) {
                        finish()
                    } else {
                        navigateBack()
                    }
                }

                // MoneyListStore.rootItems serves as a crop clipboard that is read last-in,
                // first-out. Example: cropping A and then B leaves [A, B], so the first paste
                // appends B to the current level, saves, and leaves [A].
                R.id.action_paste -> {
                    // Paste also needs a non-empty item list, not just a non-empty clipboard.
                    if (MoneyListStore.items == null || MoneyListStore.items?.size == 0 ||
                        MoneyListStore.rootItems == null || MoneyListStore.rootItems?.size == 0
                    ) return true
                    val clipboard = MoneyListStore.rootItems
                    var pasted: MoneyItem_List? = null
                    if (clipboard != null && !clipboard.isEmpty()) {
                        pasted = clipboard.removeAt(clipboard.size - 1)
                    }
                    if (pasted != null) {
                        MoneyListStore.currentChildren?.add(pasted)
                        ToastHelper.showSnack(this, "Paste item okay!", findViewById<ViewGroup>(R.id.contentRoot))
                        MoneyListStore.saveItems(this@MainActivity, MoneyListStore.items)
                        refreshUi()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Chooses visible items by destination. On blank_fragment, paste shows only when the clipboard
     * has items, and back or edit-folder shows depending on whether a folder is open. The edit,
     * category and search screens hide all items except back, and settings shows only info. Other
     * destinations keep their previous visibility.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val itemAdd = menu.findItem(R.id.action_add)
        val itemBackup = menu.findItem(R.id.action_backup)
        val itemEditFolder = menu.findItem(R.id.action_edit_folder)
        val itemPaste = menu.findItem(R.id.action_paste)
        val itemClearPriority = menu.findItem(R.id.action_clear_priority)
        val itemInfo = menu.findItem(R.id.action_info)
        val itemBack = menu.findItem(R.id.action_back)
        val destinationId = currentDestinationId
        if (destinationId == R.id.blank_fragment) {
            // itemAdd is used without a null check, so main_menu must define action_add. All other
            // items are null-safe.
            itemAdd.isVisible = true
            if (MoneyListStore.rootItems != null && MoneyListStore.rootItems!!.size > 0) {
                itemPaste?.isVisible = true
            } else {
                itemPaste?.isVisible = false
            }
            itemClearPriority?.isVisible = true
            itemInfo?.isVisible = false
            itemBackup?.isVisible = true
            if (MoneyListStore.selectedIds.size == 0) {
                itemEditFolder?.isVisible = false
                itemBack?.isVisible = true
            } else {
                itemBack?.isVisible = false
                itemEditFolder?.isVisible = true
            }
        } else if (destinationId == R.id.main_edit_fragment ||
            destinationId == R.id.category_one_fragment || destinationId == R.id.search_fragment
        ) {
            itemBackup?.isVisible = false
            itemEditFolder?.isVisible = false
            itemAdd?.isVisible = false
            itemPaste?.isVisible = false
            itemClearPriority?.isVisible = false
            itemInfo?.isVisible = false
        } else if (destinationId == R.id.settings_fragment) {
            itemBackup?.isVisible = false
            itemEditFolder?.isVisible = false
            itemAdd?.isVisible = false
            itemPaste?.isVisible = false
            itemClearPriority?.isVisible = false
            itemInfo?.isVisible = true
        }
        return true
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the list and action bar when the activity comes back to the foreground, for
        // example after EditActivity closes.
        refreshUi()
    }

    @Synchronized
    private fun loadSampleData(): Boolean {
        val sampleJson: String? = ToastHelper().readRawText(this, "moneycalculator_appdata_sample")
        return loadFromJson(sampleJson)
    }

    // 解析 JSON 并替换全部项目，回到根目录
    @Synchronized
    private fun loadFromJson(json: String?): Boolean {
        if (json != null && json.trim().length > 0) {
            val lists = Gson().fromJson(json, Array<MoneyItem_List>::class.java)
            // The parsed array is spread into a list and copied into an ArrayList, so later code
            // can add and remove items in place.
            val list = listOf(*lists)
            MoneyListStore.items = ArrayList(list)
            MoneyListStore.currentChildren = MoneyListStore.items
            MoneyListStore.saveItems(this, MoneyListStore.items)
            MoneyListStore.selectedIds.clear()
            MoneyListStore.currentItem = null
            dataManager.reloadFolders()
            refreshUi()
            Toast.makeText(this, R.string.import_ok, Toast.LENGTH_LONG).show()
            return true
        }
        return false
    }

    // 从本地文件导入 JSON
    private fun importFromFile(file: File) {
        if (!file.exists()) {
            Log.e("MoneyCalculator", "error! File does not exist: " + file.absolutePath)
            return
        }
        try {
            BufferedReader(InputStreamReader(FileInputStream(file), Charsets.UTF_8), 8192).use { bufferedReader ->
                val sb = StringBuilder()
                var readLine: String?
                while ((bufferedReader.readLine().also { readLine = it }) != null) {
                    sb.append(readLine)
                    sb.append('\n')
                }
                loadFromJson(sb.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showError(this, "error: " + e.localizedMessage)
        }
    } // end importFromFile

    // 从 content:// URI 导入 JSON
    fun importFromUri(uri: Uri?) {
        if (uri == null || uri.toString().isEmpty()) {
            Log.e("MoneyCalculator", "error! No URI.")
            return
        }
        try {
            val u = uri.toString().lowercase(Locale.getDefault())
            if (u.startsWith("content://")) {
                // openInputStream can return null for an unavailable provider. In that case
                // nothing is imported and no error is shown.
                val inputStream: InputStream? = contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    inputStream.use { stream ->
                        BufferedReader(InputStreamReader(stream)).use { reader ->
                            val sb = StringBuilder()
                            var line = reader.readLine()
                            while (line != null) {
                                sb.append(line)
                                sb.append('\n')
                                line = reader.readLine()
                            }
                            loadFromJson(sb.toString())
                        }
                    }
                }
            } else {
                Log.e("MoneyCalculator", "Unsupported URI format: " + uri)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showError(this, "error: " + e.localizedMessage)
        }
    } // end importFromUri

    private fun restoreFromCloud() {
        // Restore is a plain delegate to downloadFromCloud, so the login check and errors come
        // from there.
        downloadFromCloud()
    }

    /**
     * Only two buttons exist. The positive button starts the cloud download, and the negative one
     * closes the dialog without side effects.
     */
    private fun onRestoreDialogClick(di: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                restoreFromCloud()
            }

            DialogInterface.BUTTON_NEGATIVE -> di.dismiss()
        }
    }

    /**
     * Cannot be cancelled by tapping outside, so the user must choose OK or Cancel. The message
     * joins two string resources with a space.
     */
    fun showRestoreDialog() {
        val body = getString(R.string.backup_restore_dialog) + " " + getString(R.string.restore_from_cloud_dialog)
        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            onRestoreDialogClick(di, i)
        }

        AlertDialog.Builder(this@MainActivity).setMessage(body).setCancelable(false)
            .setPositiveButton(getString(R.string.ok), dialogClickListener)
            .setNegativeButton(getString(R.string.cancel), dialogClickListener).show()
    }

    @Synchronized
    private fun sortCurrentLevel(bClearPriority: Boolean) {
        if (MoneyListStore.items == null || MoneyListStore.items?.size == 0 ||
            MoneyListStore.currentChildren == null || MoneyListStore.currentChildren?.size == 0
        ) return
        MoneyListStore.sortItems(MoneyListStore.currentChildren, bClearPriority)

        MoneyListStore.saveItems(this@MainActivity, MoneyListStore.items)
        refreshUi()
    }

    /**
     * Mirrors showRestoreDialog, with the upload message and with OK leading to exportAndUpload.
     */
    fun showExportDialog() {
        val body = getString(R.string.backup_restore_dialog) + " " + getString(R.string.upload_to_cloud_dialog)
        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            onExportDialogClick(di, i)
        }

        AlertDialog.Builder(this@MainActivity).setMessage(body).setCancelable(false)
            .setPositiveButton(getString(R.string.ok), dialogClickListener)
            .setNegativeButton(getString(R.string.cancel), dialogClickListener).show()
    }

    private fun onExportDialogClick(di: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The path returned by exportAndUpload is not used here. Its toasts and log report
                // the outcome.
                exportAndUpload()
            }

            DialogInterface.BUTTON_NEGATIVE -> di.dismiss()
        }
    }

    private fun onClearDialogClick(di: DialogInterface, i: Int) {
        when (i) {
            DialogInterface.BUTTON_POSITIVE -> {
                // Confirming runs sortCurrentLevel(true), so priorities are cleared at the current
                // level only.
                sortCurrentLevel(true)
            }

            DialogInterface.BUTTON_NEGATIVE -> di.dismiss()
        }
    }

    /**
     * Keeps the FirebaseAuth instance for later sign-in. The current user is one that Firebase
     * restored from an earlier session, or null, and setCurrentUser then updates the menu.
     */
    private fun initAuth() {
        val instance = FirebaseAuth.getInstance()
        firebaseAuth = instance
        if (instance != null) {
            setCurrentUser(instance.currentUser)
            return
        }
        setCurrentUser(null)
    }

    // 2：刷新；3：导入下载好的文件；4：显示消息框
    private inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (this@MainActivity.isFinishing) {
                return
            }
            when (msg.what) {
                // Notifies only the listener. Unlike refreshUi, it does not touch the action bar.
                2 -> categoryListener?.onCategoryChanged(571473921)

                3 -> {
                    val obj = msg.obj
                    if (obj != null) {
                        // msg.obj must be a String path, because any other type would fail this
                        // cast. An empty path is ignored.
                        val downloadedPath = obj as String
                        if (downloadedPath.length > 0) {
                            val file = File(downloadedPath)
                            importFromFile(file)
                        }
                    }
                }

                // The dialog cannot be cancelled by tapping outside, so only OK closes it. A null
                // obj gives a dialog with no message.
                4 -> {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
                    val obj = msg.obj
                    if (obj != null) {
                        builder.setMessage(obj.toString())
                    }
                    builder.setCancelable(false)
                    builder.setPositiveButton(
                        this@MainActivity.getString(R.string.ok), null
                    ).show()
                }
            }
            super.handleMessage(msg)
        }
    }

    /**
     * Implemented by the fragment that shows the list. The activity calls it with 571473921
     * whenever the current level needs redrawing.
     */
    interface CategoryListener {
        fun onCategoryChanged(catId: Int)
    }

    /**
     * These helpers receive the activity and a Handler as parameters rather than reading instance
     * fields. They operate only on MoneyListStore and report changes by posting message 2.
     */
    companion object {

        /**
         * Moves the item to the clipboard list rootItems and removes it from the current level. It
         * then posts a refresh, closes the dialog, and reports the item's 1-based position. A null
         * item does nothing.
         */
        private fun cropItemWithIndex(
            item: MoneyItem_List?,
            messageHandler: Handler?,
            alert: AlertDialog?,
            mActivity: Activity,
            view: View?,
        ) {
            if (null == item) {
                return
            }

            if (MoneyListStore.rootItems == null) {
                // The clipboard is created on first use, so it can be null until something is
                // cropped.
                MoneyListStore.rootItems = ArrayList<MoneyItem_List>()
            }

            var index = -1
            if (null != MoneyListStore.currentChildren) {
                // The index is taken before the removal, since indexOf would return -1 afterwards.
                // An item not in the list shows as item 0.
                index = MoneyListStore.currentChildren!!.indexOf(item)
            }

            MoneyListStore.rootItems?.add(item)
            MoneyListStore.currentChildren?.remove(item)

            if (messageHandler != null) {
                val m = Message()
                m.what = 2 // 刷新
                messageHandler.sendMessage(m)
            }
            alert?.cancel()
            ToastHelper.showSnack(
                mActivity,
                "Crop item " + (index + 1) + " ok.",
                mActivity.findViewById<ViewGroup>(R.id.contentRoot)
            )
        }

        /**
         * Asks ItemCopier.addCopy to add a copy. On success it saves all items, posts a refresh
         * and reports the 1-based position; on failure it only reports. The dialog closes in both
         * cases, and a null item does nothing.
         */
        private fun copyItemWithIndex(
            item: MoneyItem_List?,
            mActivity: Activity,
            messageHandler: Handler?,
            alert: AlertDialog?,
            view: View?,
        ) {
            if (null != item) {
                var index = -1
                if (null != MoneyListStore.currentChildren) {
                    index = MoneyListStore.currentChildren!!.indexOf(item)
                }
                val success = ItemCopier.addCopy(item)
                if (success) {
                    MoneyListStore.saveItems(mActivity, MoneyListStore.items)

                    if (messageHandler != null) {
                        val m = Message()
                        m.what = 2 // 刷新
                        messageHandler.sendMessage(m)
                    }
                    ToastHelper.showSnack(
                        mActivity,
                        "Copy item " + (index + 1) + " ok.",
                        mActivity.findViewById<ViewGroup>(R.id.contentRoot)
                    )
                } else {
                    ToastHelper.showSnack(
                        mActivity,
                        "Copy item " + (index + 1) + " fail.",
                        mActivity.findViewById<ViewGroup>(R.id.contentRoot)
                    )
                }
                alert?.cancel()
            }
        }

        // 编辑对话框的确认：标题不能为空，顺序限制在 -100..100
        private fun onEditConfirm(
            etTitle: EditText,
            etOrder: EditText,
            mActivity: Activity,
            handler: Handler?,
            targetItem: MoneyItem_List?,
            chkIgnore: CheckBox,
            chkMask: CheckBox,
            di: DialogInterface?,
            i: Int,
        ) {
            // Example: order text "250" becomes 100, "-7" stays -7, and "" or "-" becomes 0. A
            // blank title returns without saving anything.
            if (etTitle.text == null) return
            val newTitle = etTitle.text.toString().trim()
            if (newTitle.isEmpty()) return

            // toIntOrNull also returns null when the number does not fit an Int, so "99999999999"
            // becomes 0, not 100.
            val safeOrder = etOrder.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.toIntOrNull() ?: 0
            val clampedOrder = safeOrder.coerceIn(-100, 100)
            updateItemFields(
                mActivity,
                handler,
                targetItem,
                newTitle,
                chkIgnore.isChecked,
                chkMask.isChecked,
                clampedOrder,
            )
        }

        private fun onEditDeleteClick(
            mActivity: Activity,
            handler: Handler?,
            targetItem: MoneyItem_List?,
            di: DialogInterface?,
            i: Int,
        ) {
            // Does not delete directly. It opens a second dialog in which the user confirms.
            confirmDeleteItem(mActivity, handler, targetItem)
        }

        private fun onDialogCancel(di: DialogInterface, i: Int) {
            di.cancel()
        }

        /**
         * Requires a non-empty current level. It moves the item to the clipboard, removes it from
         * the level, posts a refresh, saves all items and closes the action dialog.
         */
        private fun cropItem(
            item: MoneyItem_List,
            messageHandler: Handler?,
            mActivity: Activity,
            alert: AlertDialog?,
            view: View?,
        ) {
            if (MoneyListStore.currentChildren == null || MoneyListStore.currentChildren?.size == 0) return
            if (MoneyListStore.rootItems == null) {
                MoneyListStore.rootItems = ArrayList<MoneyItem_List>()
            }
            MoneyListStore.rootItems?.add(item)
            MoneyListStore.currentChildren?.remove(item)

            if (messageHandler != null) {
                val m = Message()
                m.what = 2 // 刷新
                messageHandler.sendMessage(m)
            }
            MoneyListStore.saveItems(mActivity, MoneyListStore.items)
            alert?.cancel()
            ToastHelper.showSnack(mActivity, "Crop item ok.", mActivity.findViewById<ViewGroup>(R.id.contentRoot))
        }

        /**
         * Requires a non-empty current level. On a successful ItemCopier.addCopy it saves and
         * refreshes. The snack reports success or failure, and the dialog closes either way.
         */
        private fun copyItem(
            item: MoneyItem_List,
            mActivity: Activity,
            messageHandler: Handler?,
            alert: AlertDialog?,
            view: View?,
        ) {
            if (MoneyListStore.currentChildren == null || MoneyListStore.currentChildren?.size == 0) return
            val success = ItemCopier.addCopy(item)
            if (success) {
                MoneyListStore.saveItems(mActivity, MoneyListStore.items)

                if (messageHandler != null) {
                    val m = Message()
                    m.what = 2 // 刷新
                    messageHandler.sendMessage(m)
                }
                ToastHelper.showSnack(mActivity, "Copy item ok.", mActivity.findViewById<ViewGroup>(R.id.contentRoot))
            } else {
                ToastHelper.showSnack(mActivity, "Copy item fail.", mActivity.findViewById<ViewGroup>(R.id.contentRoot))
            }
            alert?.cancel()
        }

        /**
         * showItemActions has already checked the index range, so index >= 0 always holds here.
         * The action dialog closes at once, while the confirmation dialog stays open for the
         * answer.
         */
        private fun onActionDeleteClick(
            index: Int,
            mActivity: Activity,
            handler: Handler?,
            item: MoneyItem_List,
            alert: AlertDialog?,
            view: View?,
        ) {
            if (MoneyListStore.currentChildren == null || MoneyListStore.currentChildren?.size == 0) return
            if (index >= 0) {
                confirmDeleteItem(mActivity, handler, item)
                alert?.cancel()
            }
        }

        /**
         * Intentionally empty. The AlertDialog button closes the dialog by itself.
         */
        private fun ignoreDialogClick(di: DialogInterface?, i: Int) {
            // ignore
        }

        /**
         * Applies the edited values and re-sorts the current level without clearing priorities, so
         * the item moves to its new priority position. It then saves all items and posts a
         * refresh. A null activity, a null or blank title, or a null item changes nothing.
         */
        fun updateItemFields(
            mActivity: Activity?,
            messageHandler: Handler?,
            targetItem: MoneyItem_List?,
            newTitle: String?,
            bIgnore: Boolean,
            bMask: Boolean?,
            newOrder: Int,
        ) {
            if (null == mActivity) return
            if (newTitle == null) return
            if (newTitle.trim().isEmpty()) return
            if (null != targetItem) {
                // The trimmed title is written to folderName and then copied to title, so both
                // names are the same afterwards.
                targetItem.folderName = newTitle.trim()
                targetItem.title = targetItem.folderName
                targetItem.b_ignore = bIgnore
                targetItem.b_mask = bMask
                targetItem.priority = newOrder

                MoneyListStore.sortItems(MoneyListStore.currentChildren, false)
                MoneyListStore.saveItems(mActivity, MoneyListStore.items)
                if (messageHandler != null) {
                    val m = Message()
                    m.what = 2
                    messageHandler.sendMessage(m) // 刷新
                }
            }
        }

        /**
         * Asks before deleting. OK removes the item from the current level, saves, shows a toast
         * with its name and posts a refresh. The prompt name is the folderName first for folders
         * and the title first otherwise, or "???" when both are null.
         */
        fun confirmDeleteItem(mainActivity: Activity?, messageHandler: Handler?, item: MoneyItem_List?) {
            if (null == mainActivity) return
            if (mainActivity.isFinishing) return
            if (item == null) return

            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val title = if (item.b_is_Folder) {
                            item.folderName.toString().trim()
                        } else {
                            item.title.toString().trim()
                        }
                        val children = MoneyListStore.currentChildren
                        // Removal uses equals on the current level. If the item is not there,
                        // nothing is removed, but the save and toast still run.
                        children?.remove(item)

                        MoneyListStore.saveItems(mainActivity, MoneyListStore.items)

                        var msg = mainActivity.getString(R.string.delete_ok_msg) + " "
                        msg += title + mainActivity.getString(R.string.done)

                        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT)
                            .show()
                        if (messageHandler != null) {
                            val m = Message()
                            m.what = 2 // 刷新
                            messageHandler.sendMessage(m)
                        }
                    }

                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                }
            }

            var msg: String
            var title: String? = "???"
            if (item.b_is_Folder) {
                if (item.folderName != null) {
                    title = item.folderName!!.trim()
                } else if (item.title != null) {
                    title = item.title!!.trim()
                }
            } else {
                if (item.title != null) {
                    title = item.title!!.trim()
                } else if (item.folderName != null) {
                    title = item.folderName!!.trim()
                }
            }
            // With the added space and the format below, an item named Rent gives the message
            // "<deleting>:Rent ?" followed by a newline.
            title += " "
            val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
            msg = mainActivity.getString(R.string.deleting) + ":"
            msg += title + "?" + "\n"
            builder.setMessage(msg)
                .setPositiveButton(mainActivity.getString(R.string.ok), dialogClickListener)
                .setNegativeButton(mainActivity.getString(R.string.cancel), dialogClickListener)
                .show()
        }

        /**
         * A negative id is ignored. Otherwise the list holding the id is looked up, and an error
         * is shown when it is missing or empty. The editor opens only when
         * MoneyListUtils.indexOfId finds the id in that list.
         */
        fun showItemById(
            mainActivity: Activity?,
            messageHandler: Handler?,
            id: Int,
        ) {
            if (null == mainActivity) return
            if (mainActivity.isFinishing) return
            if (id > -1) {
                val parent = MoneyListUtils.findContainingList(id)
                if (parent == null || parent.size == 0) {
                    ToastHelper.showError(mainActivity, "error! no such item.")
                    return
                }
                val index: Int = MoneyListUtils.indexOfId(parent, id)
                if (index > -1) {
                    val item = parent[index]
                    showItemEditor(mainActivity, messageHandler, item)
                }
            }
        }

        /**
         * Builds an edit form in code with title, signed order, ignore and mask checkboxes, and
         * crop and copy buttons. Done applies the fields, Delete asks for confirmation, and Close
         * cancels. The initial name prefers folderName over title.
         */
        fun showItemEditor(mainActivity: Activity, messageHandler: Handler?, targetItem: MoneyItem_List) {
            val currentTitle = if (targetItem.folderName != null) {
                targetItem.folderName!!.trim()
            } else {
                if (targetItem.title != null) targetItem.title!!.trim() else "???"
            }
            val currentOrder = targetItem.priority

            val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
            // This first dialog is only a placeholder. The variable is reassigned to the dialog
            // actually shown, and the button lambdas read it at click time.
            var alert: AlertDialog? = builder.create()
            builder.setTitle(mainActivity.getString(R.string.edit_name))

            // Set up the edit Title box
            val textTitle: EditText = EditText(mainActivity)
            textTitle.setText(currentTitle)
            textTitle.inputType = android.text.InputType.TYPE_CLASS_TEXT

            // add order edit text
            val orderLabel: TextView = TextView(mainActivity)
            orderLabel.text = "order: "

            // Set up the order edit box
            val textOrder: EditText = EditText(mainActivity)
            textOrder.setText("" + currentOrder)
            // The order box accepts signed whole numbers. onEditConfirm still clamps the value to
            // -100..100.
            textOrder.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
            textOrder.setSingleLine()
            textOrder.setMaxEms(3)

            val checkIgnore: CheckBox = CheckBox(mainActivity)
            checkIgnore.text = mainActivity.getString(R.string.item_ignore)
            checkIgnore.isChecked = targetItem.b_ignore

            val checkMask: CheckBox = CheckBox(mainActivity)
            checkMask.text = mainActivity.getString(R.string.item_mask)
            val currentMask = targetItem.b_mask
            // b_mask is nullable, and null shows as unchecked.
            checkMask.isChecked = currentMask == true

            val cropButton = Button(mainActivity)
            cropButton.text = mainActivity.getString(R.string.crop)
            cropButton.setOnClickListener { view ->
                cropItemWithIndex(
                    targetItem,
                    messageHandler,
                    alert,
                    mainActivity,
                    view,
                )
            }

            val copyButton = Button(mainActivity)
            copyButton.text = mainActivity.getString(R.string.copy)
            copyButton.setOnClickListener { view ->
                copyItemWithIndex(
                    targetItem,
                    mainActivity,
                    messageHandler,
                    alert,
                    view,
                )
            }

            val container = LinearLayout(mainActivity)
            container.orientation = LinearLayout.VERTICAL
            container.addView(textTitle)
            container.addView(orderLabel)
            container.addView(textOrder)
            container.addView(checkIgnore)
            container.addView(checkMask)
            container.addView(cropButton)
            container.addView(copyButton)
            // Padding is given in raw pixels, not dp.
            container.setPadding(10, 10, 10, 10)
            builder.setView(container)
            // Set up the buttons
            builder.setPositiveButton(mainActivity.getString(R.string.done)) { dialog, which ->
                onEditConfirm(
                    textTitle,
                    textOrder,
                    mainActivity,
                    messageHandler,
                    targetItem,
                    checkIgnore,
                    checkMask,
                    dialog,
                    which,
                )
            }

            // The neutral button serves as Delete and leads to confirmDeleteItem.
            builder.setNeutralButton(mainActivity.getString(R.string.delete)) { dialog, which ->
                onEditDeleteClick(
                    mainActivity,
                    messageHandler,
                    targetItem,
                    dialog,
                    which,
                )
            }

            builder.setNegativeButton(mainActivity.getString(R.string.close)) { dialog, which ->
                onDialogCancel(dialog, which)
            }

            // Kotlin lambdas capture the alert variable itself, not its value, so the crop and
            // copy handlers cancel this shown dialog rather than the placeholder.
            alert = builder.show()
        }

        /**
         * Shows crop, copy and delete for the item at index in the current level. An index outside
         * the list, a missing level or a finishing activity does nothing. The title prefers
         * item.title, so index 0 named Rent gives "Select action on item 1): Rent".
         */
        fun showItemActions(mainActivity: Activity?, messageHandler: Handler?, index: Int) {
            if (null == mainActivity) return
            if (mainActivity.isFinishing) return
            if (index < 0 || MoneyListStore.currentChildren == null || index >= MoneyListStore.currentChildren!!.size) {
                return
            }
            val item = if (MoneyListStore.currentChildren != null) MoneyListStore.currentChildren!![index] else null
            if (item == null) return
            val currentTitle = if (item.title != null) {
                item.title!!.trim()
            } else {
                if (item.folderName != null) item.folderName!!.trim() else "???"
            }

            val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
            var alert: AlertDialog? = builder.create()
            builder.setTitle("Select action on item " + (index + 1) + "): " + currentTitle)

            val cropButton: Button = Button(mainActivity)
            cropButton.text = mainActivity.getString(R.string.crop)
            // Crop moves the item to the clipboard and saves. Unlike the editor's crop, it
            // requires a non-empty current level.
            cropButton.setOnClickListener { view -> cropItem(item, messageHandler, mainActivity, alert, view) }

            val copyButton: Button = Button(mainActivity)
            copyButton.text = mainActivity.getString(R.string.copy)
            copyButton.setOnClickListener { view -> copyItem(item, mainActivity, messageHandler, alert, view) }

            val deleteButton: Button = Button(mainActivity)
            deleteButton.text = mainActivity.getString(R.string.delete)
            // Delete passes the index only for its >= 0 check. The removal itself is done by item
            // through confirmDeleteItem.
            deleteButton.setOnClickListener { view ->
                onActionDeleteClick(
                    index,
                    mainActivity,
                    messageHandler,
                    item,
                    alert,
                    view,
                )
            }

            val container: LinearLayout = LinearLayout(mainActivity)
            container.orientation = LinearLayout.VERTICAL
            container.addView(cropButton)
            container.addView(copyButton)
            container.addView(deleteButton)
            container.setPadding(10, 10, 10, 10)
            builder.setView(container)
            // Set up the buttons
            builder.setPositiveButton(mainActivity.getString(R.string.done)) { dialog, which ->
                ignoreDialogClick(
                    dialog,
                    which,
                )
            }
            // As in showItemEditor, this reassignment is what the button lambdas see when they
            // call alert?.cancel().
            alert = builder.show()
        }
    }
}
