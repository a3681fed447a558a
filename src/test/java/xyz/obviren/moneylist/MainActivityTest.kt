/*
 * Checks MainActivity on its first start and on a later one. The first start builds and saves the
 * sample list. The later start comes after the in-memory store is cleared, so it must rebuild its
 * rows from what was saved.
 */
package xyz.obviren.moneylist

import app.storage.MoneyListStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before fun setUp() = resetStore()

    @Test fun firstStartShowsTheSampleListAndSavesIt() {
        val activity = startMain()
        assertEquals(
            listOf(
                "Rent | (1)2026-12-01(Tue) | \$1200",
                "Groceries | (2) \uD83D\uDCC1Folder | \$230",
                "Phone | (3) | ***",
                "Old loan | (4)(✖ignore) | \$500"
            ),
            rows(activity)
        )
        // 1475 is Rent 1200 + Groceries 230 + Phone 45; Old loan's 500 is marked ignored and left
        // out of the total.
        assertEquals("(Not checked:  \$1475  / Checked:  \$0 )\nTotal: 1475.", summary(activity))
        assertEquals("Money List", activity.supportActionBar!!.title)
        @Suppress("DEPRECATION")
        val saved = android.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("user", "")!!
        assertTrue(saved.contains("Groceries"))
    }

    @Test fun laterStartsLoadTheSavedList() {
        val first = startMain()
        MoneyListStore.items!!.removeAt(0)
        MoneyListStore.saveItems(first, MoneyListStore.items)
        // Clears only the in-memory store, so the next start can get its three rows only from the
        // saved list.
        resetStore()
        assertEquals(listOf("Groceries", "Phone", "Old loan"), rows(startMain()).map { it.substringBefore(" |") })
    }
}
