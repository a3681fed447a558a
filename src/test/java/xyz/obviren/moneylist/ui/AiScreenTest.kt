/*
 * Runs the AI advice tab against AiStubServer on a local port, so the advice text is computed from
 * the prompt's amounts and can be checked exactly. The endpoint is a static field on AiAdvisor,
 * set before each test and restored after it. The request runs off the main thread, so ask polls
 * the result view with until.
 */
package xyz.obviren.moneylist.ui

import aiserver.AiStubServer
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import app.ads.AiAdvisor
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.obviren.moneylist.MainActivity
import xyz.obviren.moneylist.R
import xyz.obviren.moneylist.idle
import xyz.obviren.moneylist.resetStore
import xyz.obviren.moneylist.startMain
import xyz.obviren.moneylist.until

@RunWith(RobolectricTestRunner::class)
class AiScreenTest {
    private lateinit var server: AiStubServer

    @Before fun setUp() {
        resetStore()
        server = AiStubServer.start(0)
        // Port 0 lets the server take any free port, which is read back to build the endpoint.
        AiAdvisor.endpoint = "http://localhost:" + server.port() + AiStubServer.PATH
    }

    @After fun tearDown() {
        server.stop()
        // The endpoint is static and outlives the test, so restoring the default keeps later tests
        // from calling a stopped server.
        AiAdvisor.endpoint = AiAdvisor.DEFAULT_ENDPOINT
    }

    /** Opens the AI tab, taps Ask and waits for the answer to replace "Processing...". */
    private fun ask(activity: MainActivity): String {
        activity.findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(R.id.search_fragment).performClick()
        idle()
        activity.findViewById<View>(R.id.ai_button_ask).performClick()
        val result = activity.findViewById<TextView>(R.id.ai_text_result)
        // The answer comes from another thread, so a single idle could still read the placeholder.
        until { result.text.toString() != "Processing..." }
        return result.text.toString()
    }

    @Test fun askShowsAdviceOnTheCurrentLevelAndCopyPutsItOnTheClipboard() {
        val activity = startMain()
        val answer = ask(activity)
        // 1200 × 100 / 1475 = 81.36, rounded half up to 81%; a total of 1475 means the prompt
        // carried no amount for the ignored Old loan.
        assertTrue(answer, answer.startsWith("Total: \$1475. Largest: Rent (\$1200, 81%). Advice: "))
        shadowOf(activity).clickMenuItem(R.id.action_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(answer, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun askWithTheServiceDownShowsTheError() {
        // Stopping the server before the activity starts leaves nothing listening on the port when
        // the request is made.
        server.stop()
        val answer = ask(startMain())
        assertTrue(answer, answer.startsWith("error: could not reach the AI service"))
    }
}
