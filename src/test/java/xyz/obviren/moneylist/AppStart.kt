package xyz.obviren.moneylist

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric (README: `mvn -q test -Dtest=AppStart`): launches MainActivity
 * as the launcher intent does and prints its first screen. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val activity = startMain()
        val rows = rows(activity)
        println("== " + activity.supportActionBar?.title + " ==")
        rows.forEach { println(it) }
        println(summary(activity))
    }
}
