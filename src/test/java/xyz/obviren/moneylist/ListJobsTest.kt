/*
 * Drives MainActivity and EditActivity under Robolectric through the list's user actions: ticking,
 * adding, editing, picking dates, moving between folders, changing folders, copy, crop and paste,
 * deleting, clearing priorities and the info dialog. Each test starts from the sample list. It
 * checks the rows and summary on screen and, in several tests, the list read back through
 * MoneyListStore.loadItems. Dialog buttons and fields are found by walking the latest dialog's
 * view tree, so a dialog must already be open when those helpers run.
 */
package xyz.obviren.moneylist

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.ActionBar
import androidx.navigation.Navigation
import app.storage.MoneyListStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.obviren.moneylist.model.MoneyItem_List

@RunWith(RobolectricTestRunner::class)
class ListJobsTest {
    /**
     * Every test assumes the four-row sample list (Rent, Groceries, Phone, Old loan) at its start,
     * so the shared static store is emptied first.
     */
    @Before fun setUp() = resetStore()

    private fun row(a: MainActivity, i: Int): View = listView(a).getChildAt(i)
    private fun titles(a: MainActivity) = rows(a).map { it.substringBefore(" |") }
    /**
     * Reads the persisted list, so assertions on it check what was saved rather than what the
     * adapter holds; the !! fails the test when nothing was saved.
     */
    private fun saved(a: MainActivity): List<MoneyItem_List> = MoneyListStore.loadItems(a)!!
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    /**
     * Walks depth first, with each parent before its children and children in index order; the
     * folder dialog test relies on this order to get its title field before its order field.
     */
    private fun <T : View> views(v: View, c: Class<T>): List<T> =
        (if (c.isInstance(v)) listOf(c.cast(v)) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), c) } } ?: emptyList())
    /**
     * Matches the exact label, so renaming Copy, Crop or Delete in the action dialog breaks these
     * tests; the idle lets the click's posted work and any follow-up dialog appear.
     */
    private fun clickButton(text: String) {
        views(dialog().window!!.decorView, Button::class.java).first { it.text == text }.performClick(); idle()
    }
    private fun editor(intent: android.content.Intent): EditActivity =
        Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
    /**
     * Returns the same editor so a test can retry after a refused save; isFinishing then tells an
     * accepted save from a refused one.
     */
    private fun save(e: EditActivity, title: String, money: String): EditActivity {
        e.findViewById<EditText>(R.id.id_title).setText(title)
        e.findViewById<EditText>(R.id.id_money).setText(money)
        e.findViewById<Button>(R.id.id_save).performClick()
        return e
    }

    @Test fun tickingARowStrikesItSavesAndUpdatesTheSummary() {
        val a = startMain()
        val box = row(a, 0).findViewById<CheckBox>(R.id.chk)
        box.performClick(); idle()
        assertTrue(box.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Rent's 1200 moves to the checked side and 275 (Groceries 230 + Phone 45) stays
        // unchecked; the total stays 1475 because Old loan's 500 is ignored.
        assertEquals("(Not checked:  \$275  / Checked:  \$1200 )\nTotal: 1475.", summary(a))
        assertTrue(saved(a)[0].isCheck)
    }

    @Test fun addPutsTheItemSortedInTheOpenFolderAndRefusesBadInput() {
        val a = startMain()
        // Opening Groceries first means the new item must land in that folder, saved(a)[1].next,
        // not at the root.
        row(a, 1).performClick(); idle()
        shadowOf(a).clickMenuItem(R.id.action_add)
        // The add action starts the editor for a result, while tapping an item uses a plain start,
        // so each test reads its intent from the matching queue.
        val intent = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals("addnew", intent.getStringExtra("action"))
        val e = save(editor(intent), "", "5")
        assertEquals("error! title is empty.", ShadowToast.getTextOfLatestToast())
        save(e, "Fish", "abc")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error"))
        assertFalse(e.isFinishing)
        assertTrue(save(e, "Fish", "100").isFinishing)
        // Nothing hands the editor's result back to MainActivity here, so the test refreshes it
        // directly.
        a.refreshUi()
        // Fish's 100 falls between Meat's 150 and Vegetables' 80, so the expected order is by
        // descending amount.
        assertEquals(listOf("Meat", "Fish", "Vegetables"), titles(a))
        assertEquals(listOf("Meat", "Fish", "Vegetables"), saved(a)[1].next!!.map { it.title })
    }

    @Test fun editorPriorityButtonsAndDatePickerFillTheNewItem() {
        val a = startMain()
        shadowOf(a).clickMenuItem(R.id.action_add)
        val e = editor(shadowOf(a).nextStartedActivityForResult.intent)
        for (id in listOf(R.id.id_up, R.id.id_up, R.id.id_down)) e.findViewById<Button>(id).performClick()
        // This button opens the DatePickerDialog; updateDate takes a zero-based month, so 0 is
        // January and the saved date is 2026-01-05.
        e.findViewById<Button>(R.id.id_hide_keyboard).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2026, 0, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        save(e, "Tea", "7")
        val tea = saved(a)[0]
        assertEquals(listOf("Tea", 1, "2026-01-05(Mon)"), listOf(tea.title, tea.priority, tea.date))
    }

    @Test fun tappingAnItemEditsItInPlace() {
        val a = startMain()
        // Holding the stored Phone object lets the check below prove that the editor changed that
        // same object instead of replacing it.
        val phone = MoneyListStore.items!![2]
        row(a, 2).performClick(); idle()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("modify", intent.getStringExtra("action"))
        assertTrue(save(editor(intent), "Mobile", "60").isFinishing)
        a.refreshUi()
        assertEquals(listOf("Mobile", 60), listOf(phone.title, phone.money))
        assertTrue(rows(a).any { it.startsWith("Mobile |") && it.endsWith("| ***") })
        assertEquals(60, saved(a).first { it.title == "Mobile" }.money)
    }

    @Test fun cancellingTheDatePickerKeepsTheItemsDate() {
        val a = startMain()
        row(a, 0).performClick(); idle()
        val e = editor(shadowOf(a).nextStartedActivity)
        e.findViewById<Button>(R.id.id_hide_keyboard).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        save(e, "Rent", "1200")
        assertEquals("2026-12-01(Tue)", saved(a).first { it.title == "Rent" }.date)
    }

    @Test fun aRowAwaitingLayoutIgnoresTapAndLongPress() {
        val a = startMain()
        val list = listView(a)
        val first = list.getChildAt(0)
        // After notifyDataSetChanged and before the next layout, the old row views remain but
        // their holders have no valid adapter position; taps on them must start nothing and open
        // no dialog.
        list.adapter!!.notifyDataSetChanged()
        first.performClick()
        first.performLongClick()
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test fun foldersOpenAndGoBackUpWithBackOrUp() {
        val a = startMain()
        row(a, 1).performClick(); idle()
        assertEquals(listOf("Vegetables", "Meat"), titles(a))
        assertTrue(a.supportActionBar!!.title.toString().contains("Groceries"))
        assertTrue(a.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        shadowOf(a).clickMenuItem(R.id.action_edit_folder)
        assertEquals("Groceries", views(dialog().window!!.decorView, EditText::class.java)[0].text.toString())
        dialog().dismiss()
        shadowOf(a).clickMenuItem(android.R.id.home); idle()
        assertEquals(listOf("Rent", "Groceries", "Phone", "Old loan"), titles(a))
        assertEquals("Money List", a.supportActionBar!!.title)
        row(a, 1).performClick(); idle()
        // Back inside a folder goes up one level rather than finishing the activity.
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(4, rows(a).size)
        assertFalse(a.isFinishing)
        // A round trip through the settings tab comes first, so the second back test checks that
        // folder navigation still goes up after switching tabs.
        a.findViewById<View>(R.id.nav_view).findViewById<View>(R.id.settings_fragment).performClick(); idle()
        a.onBackPressedDispatcher.onBackPressed(); idle()
        row(a, 1).performClick(); idle()
        a.onBackPressedDispatcher.onBackPressed(); idle()
        assertEquals(4, rows(a).size)
        assertFalse(a.isFinishing)
    }

    @Test fun editFolderFromTheMenuRefreshesTheOpenFolder() {
        val a = startMain()
        row(a, 1).performClick(); idle()
        shadowOf(a).clickMenuItem(R.id.action_edit_folder)
        views(dialog().window!!.decorView, EditText::class.java)[0].setText("Food")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertTrue(a.supportActionBar!!.title.toString(), a.supportActionBar!!.title.toString().contains("Food"))
    }

    @Test fun longPressOnAFolderRenamesOrdersIgnoresAndMasksIt() {
        val a = startMain()
        row(a, 1).performLongClick(); idle()
        val root = dialog().window!!.decorView
        val (title, order) = views(root, EditText::class.java)
        title.setText("Food"); order.setText("500")
        views(root, CheckBox::class.java).forEach { it.isChecked = true }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // The renamed folder now sorts first; its row shows the ignore mark, a star and a masked
        // amount.
        assertEquals("Food | (1) \uD83D\uDCC1Folder(✖ignore)⭐ | ***", rows(a)[0])
        val f = saved(a)[0]
        // The typed order 500 is expected to be saved as priority 100.
        assertEquals(listOf("Food", 100, true, true), listOf(f.folderName, f.priority, f.b_ignore, f.b_mask))
    }

    @Test fun copyCropAndPasteThroughTheItemActionDialog() {
        val a = startMain()
        row(a, 0).performLongClick(); idle()
        clickButton("Copy")
        shadowOf(a).clickMenuItem(R.id.action_paste); idle()
        val rents = saved(a).filter { it.title == "Rent" }
        assertEquals(2, rents.size)
        assertNotEquals(rents[0].id, rents[1].id)
        row(a, 2).performLongClick(); idle()
        // Row 2 is Phone at this point; Crop removes it from the root, and the paste inside
        // Groceries below puts it at the end of that folder.
        clickButton("Crop")
        assertFalse(titles(a).contains("Phone"))
        row(a, 1).performClick(); idle()
        shadowOf(a).clickMenuItem(R.id.action_paste); idle()
        assertEquals(listOf("Vegetables", "Meat", "Phone"), titles(a))
        assertEquals(listOf("Vegetables", "Meat", "Phone"), saved(a)[1].next!!.map { it.title })
    }

    @Test fun deleteRemovesTheItemAfterConfirmation() {
        val a = startMain()
        row(a, 0).performLongClick(); idle()
        clickButton("Delete")
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(listOf("Groceries", "Phone", "Old loan"), titles(a))
        assertEquals(listOf("Groceries", "Phone", "Old loan"), saved(a).map { it.title })
    }

    @Test fun clearPriorityZeroesTheLevelAndSortsItByAmount() {
        val a = startMain()
        row(a, 1).performClick(); idle()
        // Sets the first child's priority directly in the store so that the clear has a nonzero
        // level to reset.
        MoneyListStore.currentChildren!![0].priority = 5
        shadowOf(a).clickMenuItem(R.id.action_clear_priority)
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(listOf("Meat", "Vegetables"), titles(a))
        assertEquals(listOf(0, 0), saved(a)[1].next!!.map { it.priority })
    }

    @Test fun infoOnTheDataScreenShowsNameAndVersion() {
        val a = startMain()
        Navigation.findNavController(a, R.id.nav_host_fragment).navigate(R.id.settings_fragment); idle()
        shadowOf(a).clickMenuItem(R.id.action_info); idle()
        val shown = shadowOf(dialog())
        assertEquals("Money List", shown.title)
        assertTrue(shown.message.toString().contains("1.0"))
    }
}
