package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.purchase.SayPayPurchaseActivity

@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    private val server = StandIn.server("{}")
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = SayKitStart.start(activity)

    @Before
    fun noPreloadedView() {
        PreloadedWebView.currentView = null
    }

    @After
    fun stop() = StandIn.stop(server)

    /** Opens the payment screen; returns it and the result it will hand back. */
    private fun open(): Pair<ActivityController<SayPayPurchaseActivity>, CompletableDeferred<PaymentResult>> {
        val deferred = runBlocking { SayPayPurchaseActivity.open(activity, "https://portal.example/shop") }
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(SayPayPurchaseActivity::class.java, intent).setup() to deferred
    }

    /** The page's answer [json] on a new payment screen, and the result handed back. */
    private fun answer(json: String, before: () -> Unit = {}): PaymentResult {
        val (_, deferred) = open()
        before()
        (shadowOf(PreloadedWebView.currentView!!.webView).getJavascriptInterface("Android") as JavascriptBridge).postMessage(json)
        repeat(1000) {
            if (deferred.isCompleted) return deferred.getCompleted()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("no result")
    }

    /** P6: the payment page loads in the preloaded web view, with the "Android" bridge. */
    @Test
    fun thePaymentPageLoadsInThePreloadedWebViewWithItsBridge() {
        val (screen, _) = open()
        val view = PreloadedWebView.currentView as LoadingWebViewHolder
        assertSame(view.webView, screen.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        assertEquals("${server.url()}/shop", shadowOf(view.webView).lastLoadedUrl)
        assertTrue(view.webView.settings.javaScriptEnabled)

        view.webView.webViewClient.onPageFinished(view.webView, "https://portal.example/shop")
        assertTrue(PreloadedWebView.currentView is LoadedWebViewHolder)
        // The next payment page in the loaded view is pending until it finishes.
        open()
        assertTrue(PreloadedWebView.currentView is LoadingWebViewHolder)
    }

    /** P4: a success is handed back and closes the screen. */
    @Test
    fun aSuccessAnswerIsHandedBackAndClosesTheScreen() {
        val (screen, deferred) = open()
        (shadowOf(PreloadedWebView.currentView!!.webView).getJavascriptInterface("Android") as JavascriptBridge)
            .postMessage("""{"status":"SUCCESS"}""")
        repeat(1000) { if (!deferred.isCompleted || !screen.get().isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(SuccessResult, deferred.getCompleted())
        assertTrue(screen.get().isFinishing)
    }

    /** P4: back on the payment screen hands back a cancel. */
    @Test
    fun backOnThePaymentScreenHandsBackACancel() {
        val (screen, deferred) = open()
        screen.get().onBackPressedDispatcher.onBackPressed()
        screen.pause().stop().destroy()
        assertEquals(CancelResult, runBlocking { withTimeout(5.seconds) { deferred.await() } })
    }

    /** A cancel reports the page's load error; an unknown status is a tracked purchase error. */
    @Test
    fun aCancelReportsTheLoadErrorAndAnUnknownStatusIsTracked() {
        assertEquals(CancelResult, answer("""{"status":"cancel"}""") {
            PreloadedWebView.currentView!!.webView.let { v -> v.webViewClient.onReceivedError(v, -2, "net::ERR_FAILED", v.url) }
        })
        assertEquals(FailedPaymentResult("Unknown web result: weird"), answer("""{"status":"weird"}"""))
        assertEquals(setOf("[-2] net::ERR_FAILED", "Unknown web result: weird"), server.awaitEvents("sk_iap_error", 2).map { it["message"] }.toSet())
    }

    /** An external payment needs an http(s) web URL; an unreadable answer is a failure. */
    @Test
    fun externalPaymentsNeedAWebUrl() {
        assertEquals(ExternalPaymentResult("https://pay.example.com/a"), answer("""{"status":"external","url":"https://pay.example.com/a"}"""))
        assertEquals(FailedPaymentResult("Invalid external payment url: ftp://x"), answer("""{"status":"external","url":"ftp://x"}"""))
        assertTrue(answer("not json") is PaymentFailure)
    }
}
