package pellevan.saykit.core

import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsLoadingTest {
    private val server = StandIn.server(
        """{"ads_settings":{"mediations":{"2":{"w":0}},
            "int_l":[{"id":"inter-a","mt":2,"o":1}],"rew_l":[{"id":"rew-a","mt":2,"o":1}],
            "int_fs":{"m":0},"rew_fs":{"m":0}}}"""
    )

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        StandIn.stop(server)
    }

    /** Runs the main thread (the ads' thread) until [done]. */
    private fun until(done: () -> Boolean) {
        repeat(300) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("not reached")
    }

    /** The first event of [type] the server got. */
    private fun event(type: String): Map<String, Any?> {
        until { server.events().any { it["type"] == type } }
        return server.events().first { it["type"] == type }
    }

    /** A1, A2: the start initializes the ads from the served config and both ad units load. */
    @Test
    fun startInitializesAndLoads() {
        val container = StandIn.start()
        until { container.adManager.initialized.value }
        until { container.interstitialAdUnit().loader.hasReadyAd() && container.rewardedAdUnit().loader.hasReadyAd() }
        val loaded = event("sk_inter_loaded")
        assertTrue((loaded["details"] as String).contains("inter-a"))
        event("sk_rew_loaded")
    }
}
