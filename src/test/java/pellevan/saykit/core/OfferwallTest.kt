/*
 * Exercises the web offerwall under Robolectric. The server's config sets sk_ofw_type to web, and
 * show starts OfferwallActivity. The activity's WebView is driven by calling its WebViewClient
 * callbacks directly, then the view model state and the server's events are checked. The fields
 * run in order for each test: server first, so StandIn.start fetches this config, then the game
 * activity and the container. stop resets the global RemoteConfig.current and the server.
 */
package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebView
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.offerwall.OfferwallActivity

@RunWith(RobolectricTestRunner::class)
class OfferwallTest {
    private val server = StandIn.server("""{"runtime":{"sk_ofw_type":"web"}}""")
    private val game = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val container = StandIn.start()

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        StandIn.stop(server)
    }

    /** P5: the offerwall opens on its page, tracks open, error and close, and is no longer showing. */
    @Test
    fun theOfferwallOpensFailsAndCloses() {
        container.offerwallManager.show(game, "shop", true)
        assertTrue(container.offerwallManager.isShowing)
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // The WebView is read as the first child of the content view, so this cast relies on the
        // activity setting it as its root content.
        val webView = screen.get().findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        val url = shadowOf(webView).lastLoadedUrl.toHttpUrl()
        // The loaded page's port equals the server's, the address StandIn.server put in the system
        // property.
        assertEquals(server.url().toHttpUrl().port, url.port)
        assertEquals("shop", url.queryParameter("placement"))
        // show was called with true, which appears here as no_ads=1 and in the opened event's
        // details as true.
        assertEquals("1", url.queryParameter("no_ads"))

        // A null description exercises the error path with no message text.
        val noDescription = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription(): CharSequence? = null
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, null, noDescription)
        // Finishing the page after an error leaves ErrorState; the second test makes the same call
        // with no error and gets OfferwallLoaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, url.toString())
        assertTrue(screen.get().viewModel.state.value is ErrorState)
        screen.destroy()
        // Idling the main looper lets the work posted by destroy run before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(container.offerwallManager.isShowing)

        val events = server.awaitEvents("sk_ofw_closed")
        val opened = server.events().single { it["type"] == "sk_ofw_opened" }
        assertEquals("web", opened["subtype"])
        assertEquals("""{"no_ads":true,"placement":"shop"}""", opened["details"])
        assertEquals(1, server.events().count { it["type"] == "sk_ofw_error" })
        assertTrue(events.isNotEmpty())
    }

    /** A page finished before any error moves the screen to loaded; the page's close request closes it. */
    @Test
    fun aLoadedPageCanCloseTheOfferwall() {
        container.offerwallManager.show(game, "shop", false)
        val screen = Robolectric.buildActivity(OfferwallActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val webView = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        shadowOf(webView).webViewClient.onPageFinished(webView, "")
        assertTrue(screen.viewModel.state.value is OfferwallLoaded)
        screen.viewModel.close("r1")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }
}
