/*
 * Shows a form for creating or editing one money list entry, chosen by the "action" and "pos"
 * intent extras, and writes the result into the shared MoneyListStore. onCreate fills the form
 * from MoneyListStore.currentItem or from a fresh item, and it wires up the buttons. The priority
 * buttons and the date picker change the item at once, while the title, amount, date label and
 * checkboxes are copied into it only on save. Saving adds new items to
 * MoneyListStore.currentChildren, sorts that list, persists MoneyListStore.items and closes the
 * screen, and closeEditor clears MoneyListStore.currentItem.
 */
package xyz.obviren.moneylist

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import util.ToastHelper
import app.storage.MoneyListStore
import app.copy.MoneyListUtils
import xyz.obviren.moneylist.model.MoneyItem_List
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EditActivity : AppCompatActivity() {
    /**
     * Only "addnew" and "modify" are accepted; any other value, including null, closes the screen
     * in onCreate.
     */
    private var action: String? = null
    /**
     * In modify mode this is the same object as MoneyListStore.currentItem when that is set, so
     * priority and date changes reach the shared item even before a save.
     */
    private var editedItem: MoneyItem_List? = null
    /**
     * Zero-based position from the "pos" extra, or -1 when it is absent; it is shown to the user
     * one-based.
     */
    private var position: Int = -1
    private var priorityUpButton: Button? = null
    private var priorityDownButton: Button? = null
    private var hideKeyboardButton: Button? = null
    private var saveButton: Button? = null
    private var datePickerDialog: DatePickerDialog? = null
    /**
     * Used both to display dates and to parse the stored date back; Locale.US fixes the day-name
     * text, so stored dates parse the same on any device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd(E)", Locale.US)
    /**
     * Holds the date picked in onDateSet, where its hour and minute are set to zero.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private var titleView: TextView? = null
    private var dateView: TextView? = null
    private var priorityView: TextView? = null
    private var titleInput: EditText? = null
    private var moneyInput: EditText? = null

    private var ignoreCheckBox: CheckBox? = null
    private var maskCheckBox: CheckBox? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.el_edit_menu)
        // Both calls need the theme to provide an action bar, because a null one throws here.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        titleView = findViewById(R.id.top_rect)
        dateView = findViewById(R.id.status_rect)
        titleInput = findViewById(R.id.id_title)
        ignoreCheckBox= findViewById(R.id.ignore_checkbox)
        maskCheckBox = findViewById(R.id.id_check)
        // Without extras, action stays null and the screen closes below.
        val extras = intent.extras
        if (extras != null) {
            action = extras.getString("action", "")
            position = extras.getInt("pos", -1)
        }
        if (action != null && (action == "addnew" || action == "modify")) {
            // Modify needs a non-negative position and a loaded item list, but the position is
            // only displayed; the item itself comes from currentItem, or is fresh if that is null.
            if (action == "modify" && position >= 0 && MoneyListStore.items != null) {
                editedItem = if (MoneyListStore.currentItem == null) MoneyItem_List() else MoneyListStore.currentItem
            } else {
                // This branch is reached by modify with a bad position or a missing list, which
                // shows the position and closes.
                if (action != "addnew") {
                    Toast.makeText(this, "pos error=$position", Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
                editedItem = MoneyItem_List()
            }
            if (action == "addnew") {
                titleView!!.text = getString(R.string.add)
            } else {
                // Position 0 is displayed as 1.
                titleView!!.text = getString(R.string.position) + ": " + (position + 1)
            }
            if (editedItem!=null)
            {
                // A missing or empty date shows a single space, which applyFormToItem trims back
                // to an empty string on save.
                if (editedItem!!.date.isNullOrEmpty())
                    dateView?.text = " "
                else
                    dateView?.text = editedItem!!.date
            }
            if (editedItem != null) {
                val title: String? = editedItem!!.title
                // Items without a title fall back to folderName; saveItem later sets folderName
                // equal to the saved title.
                if (title.isNullOrEmpty()) {
                    if (!editedItem!!.folderName.isNullOrEmpty())
                        titleInput!!.setText(editedItem!!.folderName)
                    else
                        titleInput!!.setText("")
                }
                else {
                    titleInput!!.setText(editedItem!!.title)
                }
            }
            priorityView = findViewById(R.id.priority)
            // When the layout has no priority view, the up and down buttons are left unwired.
            if (priorityView != null) {
                updatePriorityView()
                priorityUpButton = findViewById(R.id.id_up)
                priorityUpButton!!.setOnClickListener { view: View ->
                    increasePriority(
                        view
                    )
                }
                priorityDownButton = findViewById(R.id.id_down)
                priorityDownButton!!.setOnClickListener { view: View ->
                    decreasePriority(
                        view
                    )
                }
            }
            moneyInput = findViewById(R.id.id_money)
            // The amount is shown as plain text, and applyFormToItem parses it back with toInt.
            moneyInput!!.setText(""+editedItem!!.money)
            moneyInput!!.setOnClickListener { view: View ->
                selectMoneyText(
                    view
                )
            }
            // Besides hiding the keyboard, this button opens the date picker (see hideKeyboard).
            hideKeyboardButton = findViewById(R.id.id_hide_keyboard)
            hideKeyboardButton?.setOnClickListener { view: View ->
                hideKeyboard(
                    view
                )
            }
            ignoreCheckBox!!.isChecked = editedItem!!.b_ignore
            // b_mask is nullable, and null shows as unchecked.
            maskCheckBox!!.isChecked = editedItem?.b_mask == true
            saveButton = findViewById(R.id.id_save)
            saveButton?.setOnClickListener { view: View ->
                validateAndSave(
                    view
                )
            }
        } else {
            // Reached for a null or unknown action.
            Toast.makeText(this, "action error=$action", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    
    /**
     * Clearing the shared current item makes the next modify screen opened without one start from
     * a fresh item.
     */
    private fun closeEditor() {
        MoneyListStore.currentItem = null
        finish()
    }

    /**
     * The default back handling already finishes the activity; closeEditor is still needed to
     * clear MoneyListStore.currentItem.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        closeEditor()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit, menu)
        return true
    }

    /**
     * Home closes without saving, and menu_save applies the same empty-title check as the save
     * button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> closeEditor()
            R.id.menu_save -> {
                if (titleInput?.text.isNullOrEmpty()) {
                    ToastHelper.showToast(this@EditActivity, "error! title is empty.")
                } else {
                    saveItem()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Keeps the priority within -100..100
    private fun updatePriority(value: Int) {
        // For example, 101 becomes 100 and -150 becomes -100; with a null item nothing changes.
        val p: Int = if (value < -100) -100
                    else if (value > 100) 100
                    else value
        if (editedItem != null) editedItem!!.priority = p
    }

    private fun increasePriority(view: View?) {
        // This changes the item immediately, before any save, and the view is refreshed
        // afterwards.
        updatePriority(editedItem!!.priority + 1)
        updatePriorityView()
    }

    private fun decreasePriority(view: View?) {
        updatePriority(editedItem!!.priority - 1)
        updatePriorityView()
    }

    private fun selectMoneyText(view: View?) {
        moneyInput!!.selectAll()
    }

    /**
     * Hides the soft keyboard for the focused window, then opens the date picker even if hiding
     * failed; this is the only place showDatePicker is called from.
     */
    private fun hideKeyboard(view: View?) {
        try {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.showToast(this@EditActivity,"error: "+e.localizedMessage)
        }
        showDatePicker()
    }

    private fun validateAndSave(view: View?) {
        if (titleInput?.text.isNullOrEmpty()) {
            ToastHelper.showToast(this,"error! title is empty.")
            return
        }
        saveItem()
    }

    /**
     * folderName always mirrors the trimmed title, and both are set on the item before
     * applyFormToItem runs.
     */
    private fun saveItem() {
        if (editedItem != null)
            editedItem!!.title = titleInput?.text.toString().trim()

        if (editedItem != null)
            editedItem!!.folderName = editedItem!!.title

        // The screen closes only when the form was applied and the list saved; on failure the user
        // stays on the form.
        if (applyFormToItem(editedItem))
            closeEditor()
    }

    /**
     * Copies the checkboxes, amount and date label into item, adds a new item to the current list,
     * sorts and persists. It returns false for a null item or for any exception, after showing
     * that exception's message.
     */
    @Synchronized
    private fun applyFormToItem(item: MoneyItem_List?): Boolean {
        if (item != null) {
            item.b_ignore = ignoreCheckBox!!.isChecked
            item.b_mask = maskCheckBox?.isChecked

            try {
                // An empty or non-integer amount such as "12.5" throws NumberFormatException,
                // which is caught below; the checkboxes have already been copied by then.
                item.money = moneyInput?.text.toString().trim().toInt()
                // The date comes from the label text, so the single-space placeholder is stored as
                // an empty string.
                item.date = dateView?.text.toString().trim()

                if (action == "addnew") {
                    // A new id is generated only for new items, and modified items keep theirs.
                    item.id = MoneyListUtils.generateId()

                    // With no selected ids, the new item goes into the top-level list, which is
                    // created if missing. Otherwise it goes into whatever currentChildren already
                    // holds, and nothing is added if that is null.
                    if (MoneyListStore.selectedIds.size == 0) {
                        if (MoneyListStore.items==null)
                            MoneyListStore.items = ArrayList()
                        MoneyListStore.currentChildren = MoneyListStore.items
                    }

                    MoneyListStore.currentItem = item
                    MoneyListStore.currentChildren?.add(item)
                }
                // Runs for modify as well as addnew.
                MoneyListStore.sortItems(MoneyListStore.currentChildren, false)

                // Persists the whole top-level list, not only currentChildren; an exception from
                // sorting or saving is caught below and makes the method return false.
                MoneyListStore.saveItems(this, MoneyListStore.items)
                return true
            } catch (e: Exception) {
                e.printStackTrace()
                ToastHelper.showToast(this@EditActivity,"error: "+e.localizedMessage)
            }
        }
        return false
    }

    /**
     * Opens the picker at the item's stored date, or at today if the date is missing or does not
     * parse with dateFormat.
     */
    private fun showDatePicker() {
        var date = Date()
        if (editedItem != null) {
            if (editedItem!!.date != null) {
                try {
                    // An empty or malformed date throws ParseException and leaves today's date in
                    // place.
                    date = dateFormat.parse(editedItem!!.date)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal[Calendar.YEAR]
        // Calendar months are zero-based, which matches what DatePickerDialog expects.
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DATE]
        datePickerDialog = DatePickerDialog(this,
                { view, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth) },
                year, month, day)
        datePickerDialog?.show()
        // The label is set to the start date as soon as the dialog opens, so cancelling still
        // leaves that date in the label, and applyFormToItem then saves it.
        if (dateView != null) dateView!!.text = dateFormat.format(cal.time)
    }

    /**
     * monthOfYear arrives zero-based from the picker and goes straight into Calendar.
     */
    private fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Sets the year, month and day, with hour and minute at zero; seconds keep earlier values,
        // which the day-only format ignores.
        calendar[year, monthOfYear, dayOfMonth, 0] = 0
        // Both the item and the label get the new date, but applyFormToItem reads only the label.
        if (editedItem != null) editedItem!!.date = dateFormat.format(calendar.time)
        if (dateView != null) dateView!!.text = dateFormat.format(calendar.time)
    }

    /**
     * Looks the view up again if it is not cached, and shows nothing while the item is null.
     */
    private fun updatePriorityView() {
        if (editedItem != null) {
            if (priorityView == null) priorityView = findViewById(R.id.priority)
            if (priorityView != null) {
                priorityView!!.text = editedItem!!.priority.toString()
            }
        }
    }
}
