/*
 * Checks the pie and bar tabs against the current list level by reading the data that the
 * fragments hand to the chart views. Each helper switches tabs through the bottom navigation,
 * idles, and reads R.id.chart from the screen now shown. The action bar title then reports the
 * level's total and name. The last test opens Groceries, saves an item through the editor and
 * checks that both charts stay on the folder.
 */
package xyz.obviren.moneylist.ui

import android.view.View
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.obviren.moneylist.EditActivity
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.idle
import xyz.obviren.moneylist.listView
import xyz.obviren.moneylist.resetStore
import xyz.obviren.moneylist.rows
import xyz.obviren.moneylist.startMain

@RunWith(RobolectricTestRunner::class)
class ChartScreensTest {
    @Before fun setUp() = resetStore()

    private fun tab(activity: MainActivity, id: Int): View {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(id).performClick()
        idle()
        // Both chart tabs use the same view id, so the caller's cast states which chart type is
        // expected.
        return activity.findViewById(R.id.chart)
    }

    /** Each slice as "label value". */
    private fun slices(activity: MainActivity): List<String> {
        val set = (tab(activity, R.id.main_edit_fragment) as PieChart).data.dataSet
        // toInt truncates each value, so 1200.0 prints as 1200.
        return (0 until set.entryCount).map { set.getEntryForIndex(it).label + " " + set.getEntryForIndex(it).value.toInt() }
    }

    /** Each bar as "axis label@x value". */
    private fun bars(activity: MainActivity): List<String> {
        val chart = tab(activity, R.id.category_one_fragment) as BarChart
        val set = chart.data.getDataSetByIndex(0)
        return (0 until set.entryCount).map {
            val e = set.getEntryForIndex(it)
            // Each label comes from the x axis formatter for that bar's x, so the check covers
            // both the labels and their positions: 0, 10 and 20 for three bars.
            chart.xAxis.valueFormatter.getFormattedValue(e.x) + "@" + e.x.toInt() + " " + e.y.toInt()
        }
    }

    private fun title(activity: MainActivity) = activity.supportActionBar!!.title.toString()

    @Test fun pieTabShowsTheRootsCountedEntriesAndTotal() {
        val activity = startMain()
        // Old loan is ignored and left out, while Phone, masked as *** in the list, still appears
        // with 45; the slices add up to the 1475 in the title.
        assertEquals(listOf("Rent 1200", "Groceries 230", "Phone 45"), slices(activity))
        assertEquals("Total: 1475.(Home)", title(activity))
    }

    @Test fun barTabShowsTheRootsCountedEntriesTenApart() {
        val activity = startMain()
        assertEquals(listOf("Rent@0 1200", "Groceries@10 230", "Phone@20 45"), bars(activity))
        assertEquals("Total: 1475.(Home)", title(activity))
    }

    /** The user opens Groceries, edits an item in it and comes back: the charts still show the folder. */
    @Test fun chartsShowTheOpenFolderAfterAnItemInItWasEdited() {
        val activity = startMain()
        listView(activity).getChildAt(rows(activity).indexOfFirst { it.startsWith("Groceries") }).performClick()
        idle()
        listView(activity).getChildAt(rows(activity).indexOfFirst { it.startsWith("Vegetables") }).performClick()
        // Saving the unchanged Vegetables item is enough to run the path that follows an edit.
        Robolectric.buildActivity(EditActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            .findViewById<View>(R.id.id_save).performClick()
        idle()
        assertEquals(listOf("Meat 150", "Vegetables 80"), slices(activity))
        // 150 + 80 = 230, the folder's total; the title is checked after each tab, so switching
        // tabs must keep the folder open.
        assertEquals("Total: 230.(Groceries)", title(activity))
        assertEquals(listOf("Meat@0 150", "Vegetables@10 80"), bars(activity))
        assertEquals("Total: 230.(Groceries)", title(activity))
    }
}
