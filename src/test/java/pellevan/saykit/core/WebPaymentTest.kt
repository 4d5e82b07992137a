package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.purchase.SayPayPurchaseActivity

@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = SayKitStart.start(activity)

    @Before
    fun noPreloadedView() {
        WebViewHolder4.currentView = null
    }

    /** Opens the payment screen; returns it and the result it will hand back. */
    private fun open(): Pair<SayPayPurchaseActivity, CompletableDeferred<PaymentResult>> {
        val deferred = runBlocking { SayPayPurchaseActivity.open(activity, "https://portal.example/shop") }
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(SayPayPurchaseActivity::class.java, intent).setup().get() to deferred
    }

    private fun <T> CompletableDeferred<T>.awaitOnMain(): T {
        repeat(200) {
            if (isCompleted) return getCompleted()
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("no result")
    }

    @Test
    fun thePaymentPageLoadsInThePreloadedWebViewWithItsBridge() {
        val (screen, _) = open()
        val view = WebViewHolder4.currentView as WebViewHolder2
        assertSame(view.webView, screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        assertEquals("https://portal.example/shop", shadowOf(view.webView).lastLoadedUrl)
        assertTrue(view.webView.settings.javaScriptEnabled)

        view.webView.webViewClient.onPageFinished(view.webView, "https://portal.example/shop")
        assertTrue(WebViewHolder4.currentView is LoadedWebViewHolder)
    }

    @Test
    fun aSuccessAnswerIsHandedBackAndClosesTheScreen() {
        val (screen, deferred) = open()
        val bridge = shadowOf(WebViewHolder4.currentView!!.webView).getJavascriptInterface("Android") as JavascriptBridge
        bridge.postMessage("""{"status":"SUCCESS"}""")
        assertEquals(SuccessResult, deferred.awaitOnMain())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
