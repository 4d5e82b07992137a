package pellevan.saykit.core

import android.os.Looper
import android.view.View
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.onEach
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.feature.debug.DebugMenuActivity
import pellevan.standin.ProgramServer

@RunWith(RobolectricTestRunner::class)
class AdsShowTest {
    private var server: ProgramServer? = null

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        server?.let { StandIn.stop(it) }
    }

    /** Starts the program with both AdMob ad units ([ads] adds to the ads_settings) and waits until both loaded. */
    private fun started(ads: String = ""): AppContainer {
        server = StandIn.server(
            """{"ads_settings":{"mediations":{"2":{"w":0}},"int_l":[{"id":"ca-app-pub-1/1","mt":2,"o":1}],
                "rew_l":[{"id":"ca-app-pub-1/2","mt":2,"o":1}]$ads}}"""
        )
        return StandIn.start().also { c ->
            until { c.adManager.initialized.value && c.interstitialAdUnit().loader.hasReadyAd() && c.rewardedAdUnit().loader.hasReadyAd() }
            // The device's clock runs past the shows' cooldown from its start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
    }

    private fun until(done: () -> Boolean) {
        repeat(600) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("not reached; events: ${server!!.events().map { it["type"] }}")
    }

    private fun event(type: String): Map<String, Any?> {
        until { server!!.events().any { it["type"] == type } }
        return server!!.events().first { it["type"] == type }
    }

    /** A3, A5: an interstitial shows at a placement, its events and the host's flows go out, its callback fires on close. */
    @Test
    fun interstitialShowsAndCloses() {
        val container = started()
        val show = container.adShowController()
        val closed = ArrayList<SayKitAdShownData>()
        val paid = ArrayList<SayKitAdRevenuePaidData>()
        show.interstitialClosed.onEach { closed.add(it) }.launchIn(container.scope())
        show.interstitialPaid.onEach { paid.add(it) }.launchIn(container.scope())
        var calls = 0
        assertTrue(container.adManager.showInterstitial("level_end", 0) { calls++ })
        until { calls == 1 }
        assertEquals("level_end", event("interstitial_tag")["details"])
        assertTrue((event("interstitial_imp")["message"] as String) == "level_end")
        assertTrue((event("interstitial_close")["message"] as String).contains("level_end"))
        assertEquals("level_end", event("interstitial_paid")["message"])
        // AdMob's display and its own impression count once.
        assertEquals(1, server!!.events().count { it["type"] == "interstitial_imp" })
        until { closed.size == 1 && paid.size == 1 }
        assertEquals("AdMob Network", closed[0].networkName)
        assertTrue(runBlocking { container.adJournal.takeRecent(AdType.Interstitial, 5) }.any { it.isFinished && it.action == "closed" })
    }

    /** A4: the rewarded ad is ready, shows, and its callback gets the reward. */
    @Test
    fun rewardedShowsWithReward() {
        val container = started()
        val show = container.adShowController()
        assertEquals(1L, show.checkRewardedAvailability("shop", false).code())
        val paid = ArrayList<SayKitAdRevenuePaidData>()
        show.rewardedPaid.onEach { paid.add(it) }.launchIn(container.scope())
        var rewarded: Boolean? = null
        assertTrue(show.checkRewardedAvailability2("shop", false, false, { rewarded = it }, null))
        until { rewarded != null }
        assertTrue(rewarded!!)
        assertTrue((event("rewarded_received")["details"] as String).contains("ca-app-pub-1/2"))
        event("rewarded_close")
        event("rewarded_paid")
        until { paid.size == 1 }
    }

    /** D1, A4: with the debug menu's Rewarded off, a rewarded show is refused and none is available; back on, it shows. */
    @Test
    fun rewardedToggle() {
        val show = started().adShowController()
        val ads = DebugMenuTest.open(Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get(), DebugMenuItem.ADS).requireView()
        assertEquals(false, DebugMenuTest.click(ads, "Rewarded"))
        assertEquals(RewardedUnavailable, show.checkRewardedAvailability("shop", false))
        assertFalse(show.checkRewardedAvailability2("shop", false, false, null, null))
        assertEquals(true, DebugMenuTest.click(ads, "Rewarded"))
        assertTrue(show.checkRewardedAvailability2("shop", false, false, null, null))
    }

    /** D1, B4: after an interstitial, a rewarded ad and a banner were shown, the Shown ads screen lists the three. */
    @Test
    fun shownAdsScreen() {
        val container = started(""","saymed_banner_id":"ca-app-pub-1/3"""")
        var shown = 0
        assertTrue(container.adManager.showInterstitial("level_end", 0) { shown++ })
        until { shown == 1 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(container.adShowController().checkRewardedAvailability2("shop", false, false, { shown++ }, null))
        container.adManager.showBanner()
        until { shown == 2 && container.bannerManager.banner?.view?.visibility == View.VISIBLE }
        val menu = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()
        val screen = DebugMenuTest.open(menu, DebugMenuItem.SHOWN_ADS).requireView()
        for (row in listOf("interstitial AdMob Network ca-app-pub-1/1: closed", "rewarded AdMob Network ca-app-pub-1/2: closed", "banner AdMob Network ca-app-pub-1/3")) {
            assertNotNull(row, DebugMenuTest.row(screen, row))
        }
    }

    /** A4: with a pricier interstitial and the replacement allowed, the interstitial shows in the rewarded ad's place. */
    @Test
    fun interstitialInsteadOfRewarded() {
        val container = started(""","interstitial_reward_times":1""")
        val show = container.adShowController()
        (container.getStateHolder() as SyncState).isLimited = false
        // Both AdMob ads pay 0: equal prices go against the interstitial (HigherCpm, the rewarded shows).
        assertTrue(show.replacementPolicy().decide(null) is ShowComparedRewarded)
        val interstitial = container.interstitialAdUnit().loader.coordinator.loadingSlots.slots[0].info.payload
        interstitial.updateRevenue(5.0, "exact")
        val decision = show.replacementPolicy().decide(null) as RewardedShowDecision
        assertEquals(AuctionMode.HigherCpm, decision.reason)
        var rewarded: Boolean? = null
        assertTrue(show.checkRewardedAvailability2("shop", false, false, { rewarded = it }, null))
        until { rewarded != null }
        event("sk_interstitial_reward")
        assertEquals("shop", event("interstitial_tag")["details"])
        // A second replacement is past interstitial_reward_times.
        assertEquals(1, show.replacementPolicy().replacementCount)
        assertFalse(show.replacementPolicy().decide(null) is RewardedShowDecision)
    }

    /** A7: with debug ads set, debug ad units load in AdMob's place; a show posts its report, and closing the report closes the ad. */
    @Test
    fun debugAdShowsWithItsReport() {
        RuntimeEnvironment.getApplication().getSharedPreferences("saykit_debug", 0).edit()
            .putString(DebugPreferences.DEBUG_ADS, """[{"network":"debug_net","cpm":2.0}]""").commit()
        val container = started()
        val displayed = ArrayList<SayKitAdDisplayedData>()
        container.adShowController().interstitialDisplayed.onEach { displayed.add(it) }.launchIn(container.scope())
        var calls = 0
        assertTrue(container.adManager.showInterstitial("level_end", 0) { calls++ })
        until { container.debugReports.reports.replayCache.isNotEmpty() }
        val report = container.debugReports.reports.replayCache.single()
        assertEquals("DEBUG INTERSTITIAL", report.title)
        assertTrue(report.description, "network: debug_net" in report.description && "cpm (config): 2.0" in report.description)
        // The creative show's parameter string: placement, session number, app version, ...
        val version = container.appInfo.version.name.orEmpty()
        assertTrue(report.description, "custom data: v2;level_end;${container.session().number};$version;" in report.description)
        // The debug ad's display is its impression.
        assertEquals("level_end", event("interstitial_imp")["message"])
        until { displayed.size == 1 }
        container.debugReports.close(report.id)
        until { calls == 1 }
        event("interstitial_close")
    }

    /** An ad whose ad unit is no longer ready when the show runs: sk_error, and the host's callback with the failure. */
    @Test
    fun showFailsWhenNoLongerReady() {
        val container = started()
        var calls = 0
        assertTrue(container.adManager.showInterstitial("level_end", 0) { calls++ })
        // Before the show runs on the main thread, the loaded ad goes away.
        val unit = container.interstitialAdUnit().loader.coordinator.adapterRegistry.adapters.values.single() as AdmobAdController
        unit.registry.settle(AdErrorEvent("ca-app-pub-1/1", MediationType.Admob, 3, "expired"))
        until { calls == 1 }
        assertEquals("[LoadCoordinator] creative is not ready for interstitial ca-app-pub-1/1", event("sk_error")["details"])
        event("interstitial_failed")
    }

    /** A7: a debug rewarded ad, watched for its network's rew_close_time, is rewarded when its report closes. */
    @Test
    fun debugRewardedRewardedAfterWatchTime() {
        RuntimeEnvironment.getApplication().getSharedPreferences("saykit_debug", 0).edit()
            .putString(DebugPreferences.DEBUG_ADS, """[{"network":"debug_net","cpm":2.0}]""").commit()
        val container = started(""","network_settings":[{"network":"debug_net","mts":[2],"types":[2],"rew_close_time":1}]""")
        var rewarded: Boolean? = null
        assertTrue(container.adShowController().checkRewardedAvailability2("shop", false, false, { rewarded = it }, null))
        until { container.debugReports.reports.replayCache.isNotEmpty() }
        event("rewarded_imp")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        container.debugReports.close(container.debugReports.reports.replayCache.single().id)
        until { rewarded != null }
        assertTrue(rewarded!!)
        event("rewarded_received")
    }

    /** Placement rules: with placement control on, a placement at 0% is refused; a show asked with a delay waits that long after the last one. */
    @Test
    fun placementRules() {
        val container = started(""","placement_control":1,"placement_config":{"placements":{"off":0,"on":100}}""")
        assertFalse(container.adManager.showInterstitial("off", 0) {})
        var closed = false
        assertTrue(container.adManager.showInterstitial("on", 0) { closed = true })
        until { closed && container.interstitialAdUnit().loader.hasReadyAd() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(container.adShowController().showInterstitial("on", 60.seconds, false, null))
        assertTrue(container.adShowController().showInterstitial("on", 1.seconds, false, null))
    }

    /** The show cooldown: a second show right after the first is refused. */
    @Test
    fun cooldownRefusesSecondShow() {
        val container = started()
        val show = container.adShowController()
        assertTrue(show.checkRewardedAvailability2("a", false, false, null, null))
        assertFalse(show.showReplacement(show.replacementPolicy().decide(null).let { (it as ShowComparedRewarded).interstitial }, null, "b", AuctionMode.HigherCpm, false, null))
    }

    /** A8: a Khan skip reward adds skips; a player spends one, then none are left. */
    @Test
    fun khanSkipSpent() {
        val container = StandIn.start()
        // Nothing loaded: the show is refused.
        assertFalse(container.adShowController().showInterstitial("x", kotlin.time.Duration.ZERO, false, null))
        val tracker = container.skipTracker
        assertFalse(tracker.tryConsumeSkip())
        container.rewardHandler.apply(Reward("skip", RewardType.SKIP, 1, 0))
        assertTrue(tracker.tryConsumeSkip())
        assertFalse(tracker.tryConsumeSkip())
        until { container.khanAds().skips == 1 }
        container.rewardHandler.apply(Reward("no_ads", RewardType.NO_ADS, 0, 60))
        assertTrue(container.timers.noAdsTimer.isEnabled.value)
    }
}
