package com.velleza.king

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.*
import android.view.*
import android.webkit.*
import android.widget.*
import com.onesignal.OneSignal
import com.velleza.king.main.MainActivity
import com.velleza.king.options.OptionActivity
import com.velleza.king.start.StartActivity
import com.velleza.king.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.*
import java.time.Duration

const val SERVER = "http://localhost:8080/"

fun preferences() = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)

fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

fun nextScreen(activity: Activity): String? {
    repeat(300) {
        settle()
        shadowOf(activity).nextStartedActivity?.let { return it.component?.className }
        Thread.sleep(50)
    }
    return null
}

fun <T> withServer(block: () -> T): T {
    val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/server/TrackingServer.java").start()
    try {
        server.inputStream.bufferedReader().readLine()
        return block()
    } finally {
        server.destroy()
        server.waitFor()
    }
}

fun callServer(path: String, method: String = "GET") =
    (URL(SERVER + path).openConnection() as HttpURLConnection).run { requestMethod = method; responseCode }

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private fun launch() = buildActivity(StartActivity::class.java).setup().get()

    @Test
    fun organicInstallIsUnsubscribedAndGetsTheGame() {
        OneSignal.setSubscription(true)
        assertEquals(MainActivity::class.java.name, withServer { nextScreen(launch()) })
        assertFalse(OneSignal.subscribed)
        assertEquals(false to "GOOGLE", preferences().run { getBoolean(Constants.USER, true) to getString(Constants.SOURCE, null) })
    }

    @Test
    fun clickedInstallGetsTheOfferThenAsksNoMore() {
        assertEquals(OptionActivity::class.java.name, withServer {
            callServer("click?source=UNITY", "POST")
            nextScreen(launch())
        })
        assertTrue(getTrackLink(RuntimeEnvironment.getApplication())!!.contains("sub1=" + preferences().getString(Constants.ID, null)))
        assertEquals(OptionActivity::class.java.name, nextScreen(launch()))
    }

    @Test
    fun unreachableServerStoresNothingAndGetsTheGame() {
        assertEquals(MainActivity::class.java.name, nextScreen(launch()))
        assertTrue(preferences().all.isEmpty())
    }

    private fun game() = buildActivity(MainActivity::class.java).setup().get().also { settle() }
    private fun Activity.cell(index: Int) = findViewById<GridLayout>(R.id.grid).getChildAt(index - 1)
    private fun Activity.clicksLeft(index: Int) = (cell(index) as ViewGroup).getChildAt(1) as TextView
    private fun Activity.header() = findViewById<TextView>(R.id.totalClicks).text.toString()
    private fun Activity.tap(index: Int) = cell(index).performClick().also { settle() }

    private fun oneClickLeft() = preferences().edit().apply {
        MainActivity.necessaryScore.forEachIndexed { index, score -> putInt("score$index", score) }
        putInt("score8", 899).putInt("totalScore", 3799)
    }.commit()

    @Test
    fun tapCountsTheCellDown() {
        val game = game()
        game.tap(1)
        game.tap(1)
        assertEquals("2", game.header())
        assertEquals("48", game.clicksLeft(1).text)
        assertEquals("400", game.clicksLeft(7).text)
        assertEquals(0.04f, game.cell(1).findViewWithTag<View>("puzzle1").alpha, 0.001f)
    }

    @Test
    fun fullCellStopsCountingAndLastClickUnlocksKingJokerForGood() {
        oneClickLeft()
        game().run {
            tap(1)
            assertEquals(View.GONE, clicksLeft(1).visibility)
            assertEquals("3799", header())
            tap(8)
        }
        val game = game()
        assertEquals("You unlocked King Joker!", game.header())
        assertEquals(View.VISIBLE, game.cell(9).visibility)
    }

    private fun offer() = buildActivity(OptionActivity::class.java).setup().get()
    private val OptionActivity.webView get() = findViewById<WebView>(R.id.webView)

    @Test
    fun offerLoadsTheStoredLinkAndHandsMailPhoneAndImagesOn() {
        preferences().edit().putString(Constants.LINK, SERVER + "offer").commit()
        val offer = offer()
        val page = shadowOf(offer.webView)
        assertEquals(SERVER + "offer", page.lastLoadedUrl)
        page.webViewClient.onPageFinished(offer.webView, SERVER + "offer")
        assertEquals(View.GONE, offer.progressBar.visibility)

        page.webViewClient.shouldOverrideUrlLoading(offer.webView, "mailto:help@example.com")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(offer).nextStartedActivity.action)
        page.webViewClient.shouldOverrideUrlLoading(offer.webView, "tel:+100")
        assertEquals(Intent.ACTION_DIAL, shadowOf(offer).nextStartedActivity.action)
        var chosen: Array<Uri>? = null
        val chooser = ValueCallback<Array<Uri>> { chosen = it }
        page.webChromeClient.onShowFileChooser(offer.webView, chooser, null)
        val image = Uri.parse("content://images/1")
        shadowOf(offer).receiveResult(shadowOf(offer).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
        assertArrayEquals(arrayOf(image), chosen)
        page.webChromeClient.onShowFileChooser(offer.webView, chooser, null)
        shadowOf(offer).receiveResult(shadowOf(offer).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(chosen)

        shadowOf(offer.application).checkActivities(true)
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(offer.webView, "tel:+100"))
    }

    @Test
    fun offerBackGoesBackInThePopupClosesItThenLeaves() {
        val offer = offer()
        val transport = offer.webView.WebViewTransport()
        shadowOf(offer.webView).webChromeClient.onCreateWindow(offer.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        val popup = transport.webView
        assertEquals(View.GONE, offer.webView.visibility)
        shadowOf(popup).pushEntryToHistory(SERVER + "a")
        shadowOf(popup).pushEntryToHistory(SERVER + "b")
        offer.onBackPressed()
        assertNotNull(popup.parent)
        offer.onBackPressed()
        assertNull(popup.parent)
        assertEquals(View.VISIBLE, offer.webView.visibility)
        offer.onBackPressed()
        assertTrue(offer.isFinishing)
    }

    @Test
    fun checkerRecordsRegistrationAndDepositThenEnds() {
        preferences().edit().putBoolean(Constants.USER, true).putString(Constants.S2S, SERVER + "s2s?sub1=h").commit()
        val offer = withServer {
            callServer("postback?sub1=h&event=registration")
            callServer("postback?sub1=h&event=purchase")
            offer().also { offer -> repeat(100) { if (getMainResponse(offer).launchInAppEvents) Thread.sleep(100) } }
        }
        assertTrue(getMainResponse(offer).run { wasReg && wasDep && finishedInAppEvents && !launchInAppEvents })
    }

    @Test
    fun eventObserverHandsEachEventOnOnce() {
        val handed = mutableListOf<String>()
        val event = Event("offer")
        EventObserver<String> { handed += it }.run { onChanged(event); onChanged(event); onChanged(Event("game")) }
        assertEquals(listOf("offer", "game"), handed)
    }
}
