/*
 * Shared helpers for the Robolectric tests: they reset the static MoneyListStore, launch
 * MainActivity, run queued main-thread work and read the list back as text. listView lays the
 * RecyclerView out before rows reads it, so the row helpers see current children. idle must follow
 * any click whose work is posted to the main looper, and until covers work done on other threads.
 */
package xyz.obviren.moneylist

import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.storage.MoneyListStore
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Clears the store that outlives each test's activity. */
fun resetStore() {
    MoneyListStore.items = null
    MoneyListStore.currentChildren = null
    MoneyListStore.currentItem = null
    MoneyListStore.rootItems = null
    MoneyListStore.currentUser = null
    MoneyListStore.isFolder = false
    MoneyListStore.currentTitle = ""
    MoneyListStore.selectedIds.clear()
}

/** Starts MainActivity from the launcher intent, as the system does. */
fun startMain(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // The package manager gives null when it finds no launcher activity for the package, so an
    // explicit launcher intent for MainActivity is built instead.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity::class.java)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/**
 * Runs the tasks queued on the main looper; clicks and navigation in these tests post work there,
 * so assertions come after an idle().
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Polls the main looper until [done], for work on background threads. */
fun until(done: () -> Boolean) {
    // 250 rounds of idle plus a 20 ms sleep give at least five seconds before the final check
    // fails with "timed out".
    for (i in 0 until 250) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    assertTrue("timed out", done())
}

fun listView(activity: MainActivity): RecyclerView {
    idle()
    val list = activity.findViewById<RecyclerView>(R.id.list)
    // RecyclerView creates row views only during layout, so the list is measured and laid out in a
    // 1080 by 4000 pixel area, tall enough for the sample lists, before children are read.
    list.measure(1080, 4000)
    list.layout(0, 0, 1080, 4000)
    return list
}

/** Each row as "title | marks | amount". */
fun rows(activity: MainActivity): List<String> {
    val list = listView(activity)
    return (0 until list.childCount).map { i ->
        val row = list.getChildAt(i)
        // Example: "Rent | (1)2026-12-01(Tue) | $1200"; a masked amount reads "***".
        row.findViewById<CheckBox>(R.id.chk).text.toString() + " | " +
            row.findViewById<TextView>(R.id.textView).text.toString().trim() + " | " +
            row.findViewById<TextView>(R.id.textView2).text
    }
}

fun summary(activity: MainActivity): String = activity.findViewById<TextView>(R.id.summary).text.toString()
