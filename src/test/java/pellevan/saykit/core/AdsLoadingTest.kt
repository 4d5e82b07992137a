package pellevan.saykit.core

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.standin.ProgramServer

@RunWith(RobolectricTestRunner::class)
class AdsLoadingTest {
    private var server: ProgramServer? = null

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        server?.let { StandIn.stop(it) }
    }

    /** Serves [ads] as the remote ads_settings and starts the program as a host does. */
    private fun start(ads: String): AppContainer {
        server = StandIn.server("""{"ads_settings":$ads}""")
        return StandIn.start()
    }

    /** Runs the ads' thread (the main thread) in steps of [step] until [done]. */
    private fun until(wait: Long = 10, done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(wait)
        }
        throw AssertionError("not reached; events: ${server!!.events().map { it["type"] }}")
    }

    /** The events of [type] the server got, once there is one. */
    private fun events(type: String): List<Map<String, Any?>> {
        until { server!!.events().any { it["type"] == type } }
        return server!!.events().filter { it["type"] == type }
    }

    /** A1, A2, A6 (AdMob), A9: the start initializes the ads from the served config and both ad units load. */
    @Test
    fun startInitializesAndLoads() {
        val container = start(
            """{"mediations":{"2":{"w":0}},"int_l":[{"id":"ca-app-pub-1/1","mt":2,"o":1}],
                "rew_l":[{"id":"ca-app-pub-1/2","mt":2,"o":1}]}"""
        )
        until { container.adManager.initialized.value }
        until { container.interstitialAdUnit().loader.hasReadyAd() && container.rewardedAdUnit().loader.hasReadyAd() }
        assertTrue((events("sk_inter_loaded").first()["details"] as String).contains("ca-app-pub-1/1"))
        events("sk_rew_loaded")
        // A9: the mediation debugger opens each mediation's own.
        container.scope().launch { container.adManager.openMediationDebugger() }
        var started: android.content.Intent? = null
        until { shadowOf(container.application).nextStartedActivity.also { started = it } != null }
        assertEquals("com.google.android.gms.ads.AdActivity", started!!.component!!.className)
    }

    /** A failing attempt goes down its floors; the fetch that loaded nothing is retried after 2 s, then backs off. */
    @Test
    fun waterfallThenRetryWithBackOff() {
        val container = start("""{"mediations":{"2":{"w":0}},"int_l":[{"id":"bad","mt":2,"o":1,"floor":[3.0,2.0]}]}""")
        val unit = container.interstitialAdUnit()
        val last = events("sk_external_ad_error").first()["details"] as String
        assertTrue(last, last.contains("\"floor\":2.0") && last.contains("\"floorIndex\":1"))
        until { unit.backoffLevel == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertFalse(server!!.events().any { it["message"] == """{"fid":2}""" })
        until { server!!.events().any { it["message"] == """{"fid":2}""" } }
        until { unit.backoffLevel == 4 }
    }

    /** A load that doesn't answer within the loader's timeout ends as sk_loader_timeout. */
    @Test
    fun loaderTimeout() {
        val container = start("""{"mediations":{"2":{"w":0}},"rew_l":[{"id":"ca-app-pub-1/3","mt":2,"o":1,"to":2}]}""")
        ActivityTracker.currentActivity.value = null
        val timeout = events("sk_loader_timeout").first()
        assertEquals(2L, timeout["value"])
        assertFalse(container.rewardedAdUnit().loader.hasReadyAd())
    }

    /** Loaders load by order; a wait-for loader is skipped once its dependency loaded; a max-loads limit is reported. */
    @Test
    fun orderWaitForAndLimits() {
        start(
            """{"mediations":{"2":{"w":0}},"int_l":[
                {"id":"ca-app-pub-1/5","mt":2,"o":2,"wf":["ca-app-pub-1/4"],"wfm":2},
                {"id":"ca-app-pub-1/4","mt":2,"o":1,"mxl":1}]}"""
        )
        val skipped = events("sk_loader_skipped").first()
        assertEquals(AdAttemptSkipReason.WaitFor.code.toLong(), skipped["value"])
        assertTrue(skipped["details"] as String, (skipped["details"] as String).contains("\"by\":\"ca-app-pub-1/4\""))
        val limit = events("sk_loader_limit").first()
        assertEquals(1L, limit["value"])
        assertTrue((limit["details"] as String).contains("ca-app-pub-1/4"))
        val types = server!!.events().map { it["type"] }
        assertTrue(types.indexOf("sk_inter_loaded") < types.indexOf("sk_loader_skipped"))
    }

    /** A6: a MAX rewarded ad unit loads through MAX's rewarded ad, and the fetch ends without an ad. */
    @Test
    fun maxUnitAndMediationDebugger() {
        val container = start("""{"mediations":{"1":{"w":0,"key":"k"}},"rew_l":[{"id":"0123456789abcdef","mt":1,"o":1,"to":3}]}""")
        until(100) { container.adManager.initialized.value }
        val registry = container.rewardedAdUnit().loader.coordinator.adapterRegistry
        until { registry.adapters.values.any { it is MaxAdController } }
        // Offline, MAX answers with its failure or not at all (then the loader's timeout ends the load).
        assertTrue((events("sk_rew_error").first()["details"] as String).contains("0123456789abcdef"))
    }
}
