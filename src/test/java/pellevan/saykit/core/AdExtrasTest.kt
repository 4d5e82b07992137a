/*
 * Robolectric tests for the ads layer's supporting parts: waterfall reports, the ad journal, the
 * network monitor, the DNS ad-block probe, a MAX native load, the SDK versions screen, banners and
 * offline expiry. Tests that need a served remote config start through StandIn.server and
 * StandIn.start and stop that server in finally. The others call SayKitStart.start with the
 * activity. Ad work runs on the main Looper, so several waits repeatedly idle that Looper and
 * sleep.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import android.widget.FrameLayout
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.debug.DebugMenuActivity

@RunWith(RobolectricTestRunner::class)
class AdExtrasTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun reset() {
        // RemoteConfig.current is global and is overwritten by served configs, so it is reset here
        // to keep the next test from inheriting one.
        RemoteConfig.current = SdkConfig()
    }

    /** An ad as a network hands it over, with its waterfall. */
    private fun ad(creative: String, waterfall: Waterfall? = null) = object : AdPayload {
        // Only the creative id, the waterfall and the fixed revenue matter to these tests; every
        // other field is null or fixed.
        override fun getPayload() = null
        override fun getBidder() = null
        override fun getDspName() = null
        override fun getNetwork() = null
        override fun getNetworkPlacement() = null
        override fun getRevenue() = 0.01
        override fun getPlacement() = null
        override fun getRevenueUsd() = 0.01
        override fun getAdUnitId() = "unit"
        override fun getCreativeId() = creative
        override fun getNetworkName() = "net"
        override fun getRevenuePrecision() = "exact"
        // The JSON carries only creative_id, which waterfallReport expects as the event message.
        override fun toJson(context: AdJsonContext) = JsonObject().apply { addProperty("creative_id", creative) }
        override fun updateRevenue(revenue: Double, revenuePrecision: String?) = Unit
        override fun getWaterfall() = waterfall
    }

    /**
     * Zero durations and null extras are enough, since the journal tests read back only the
     * payload.
     */
    private fun info(payload: AdPayload) =
        AdInfo(payload, BaseFormat, 0, Duration.ZERO, Duration.ZERO, null, null, null, null, null, null)

    /** B3: a loaded ad's waterfall goes to the server as sk_inter_waterfall when waterfall_check allows it. */
    @Test
    fun waterfallReport() {
        // The assertions below expect value2 to be 2, the same number served here as
        // waterfall_check.
        val server = StandIn.server("""{"runtime":{"waterfall_check":2}}""")
        try {
            val events = StandIn.start().adLoading.loadEnvironment.adEvents!!
            val networks = listOf(DefaultWaterfallNetwork("a", "u1", "FAILED_TO_LOAD", 40, null, "no fill"),
                DefaultWaterfallNetwork("b", "u2", "AD_LOADED", 60, 0.01, null))
            // The rewarded report and the interstitial without a waterfall come first. The
            // single() below fails if all three reports together produced more than one event type
            // ending in _waterfall.
            events.reportWaterfall(AdType.Rewarded, ad("r", DefaultWaterfall(networks, 100)))
            events.reportWaterfall(AdType.Interstitial, ad("none"))
            events.reportWaterfall(AdType.Interstitial, ad("i", DefaultWaterfall(networks, 100)))
            val sent = StandIn.awaitEvent(server, "sk_inter_waterfall").filter { it["type"].toString().endsWith("_waterfall") }
            val event = sent.single()
            // 100 is the second argument given to DefaultWaterfall.
            assertEquals(listOf(100L, 2L), listOf(event["value"], event["value2"]))
            // The details include the failed network's error text, "no fill" from network "a".
            assertTrue(event["details"].toString().contains("\"errorMessage\":\"no fill\""))
            assertEquals("""{"creative_id":"i"}""", event["message"])
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            StandIn.stop(server)
        }
    }

    /** B4: loaded ads reach the journal; a finished ad moves to the head; limits only grow, doubled. */
    @Test
    fun journal() = runBlocking {
        val container = SayKitStart.start(activity)
        val journal = container.adJournal
        // Waits until the message bus has a subscriber, so the FullscreenAdLoaded published next
        // has a listener.
        container.adLoading.loadEnvironment.messageBus.events.subscriptionCount.first { it > 0 }
        container.adLoading.loadEnvironment.messageBus.publish(FullscreenAdLoaded(AdType.Interstitial, info(ad("first")), false, 1))
        // The journal is fed asynchronously; this polls every 10 ms for up to 5 s.
        withTimeout(5000) { while (journal.takeRecent(AdType.Interstitial, 5).isEmpty()) kotlinx.coroutines.delay(10) }
        // Together with "first", this makes 25 interstitial entries.
        repeat(24) { journal.addJournalEntry(AdType.Interstitial, info(ad("c$it")), false, 1) }
        journal.updateLimits(5, null, null)
        // After a limit of 5 is asked for, 20 entries remain, so the smaller value does not cut
        // the list to 5.
        assertEquals(20, journal.takeRecent(AdType.Interstitial, 100).size)
        // Finishing c10 moves it to the head with isFinished true and action "shown".
        journal.markEntryFinished(AdType.Interstitial, info(ad("c10")), "shown", 3, null, false)
        val head = journal.takeRecent(AdType.Interstitial, 1).single()
        assertEquals(listOf("c10", true, "shown"), listOf(head.adInfo.payload.creativeId, head.isFinished, head.action))
        // Entries are kept per AdType, so the rewarded list stays empty.
        assertTrue(journal.takeRecent(AdType.Rewarded, 5).isEmpty())
        // Even with this limit at 0, the banner added next is still kept.
        journal.updateLimits(null, null, 0)
        journal.addBannerEntry(ad("b"))
        assertEquals("b", journal.takeBanners(5).single().ad.creativeId)
    }

    /** B5: the monitor follows the platform's network callbacks; a validated VPN is the network in use. */
    @Test
    fun networkState() {
        val container = SayKitStart.start(activity)
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val monitor = container.connectionMonitor()
        // Starting the container registers the monitor as a ConnectivityManager network callback.
        assertTrue(monitor in shadowOf(manager).networkCallbacks)
        // Each capability set has INTERNET and VALIDATED; NOT_VPN is present only when vpn is
        // false.
        fun caps(vpn: Boolean) = ShadowNetworkCapabilities.newInstance().also { c ->
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            if (vpn) shadowOf(c).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            else shadowOf(c).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
        }
        // Ids 7 and 8 give two distinct networks, and the state identifies a network by its
        // toString().
        val wifi = ShadowNetwork.newInstance(7)
        val vpn = ShadowNetwork.newInstance(8)
        monitor.onCapabilitiesChanged(wifi, caps(false))
        assertEquals(NetworkState(wifi.toString(), true, false), monitor.state.value)
        monitor.onCapabilitiesChanged(vpn, caps(true))
        // The validated VPN replaces the wifi network as the one in use, with its VPN flag true.
        assertEquals(NetworkState(vpn.toString(), true, true), monitor.state.value)
        // Losing the network clears the state to null, false, false.
        monitor.onUnavailable()
        assertEquals(NetworkState(null, false, false), monitor.state.value)
    }

    /** B5: the DNS probe asks this machine's resolver; a blocking answer is ad block, an unknown host is not. */
    @Test
    fun dnsProbe() = runBlocking {
        val container = SayKitStart.start(activity)
        val blocked = container.dnsAdBlockCheck("localhost").check().value
        assertTrue(blocked.isAdBlock)
        assertTrue(blocked.details.toString().contains("address=127.0.0.1"))
        // Names under .invalid never resolve, so the probe sees UnknownHostException, which it
        // does not count as ad block.
        val unknown = container.dnsAdBlockCheck("nothing.invalid").check().value
        assertFalse(unknown.isAdBlock)
        assertTrue(unknown.details.toString().contains("errorName=UnknownHostException"))
    }

    /** B2: a MAX native ad load ends here, offline, in MAX's failure callback, which ends the flow. */
    @Test
    fun nativeAdLoad() {
        val container = SayKitStart.start(activity)
        // AppLovin is initialized with an 86-character key before the native load starts.
        AppLovinSdk.getInstance(activity).initialize(AppLovinSdkInitializationConfiguration.builder("k".repeat(86), activity).build(), null)
        val view = MaxNativeAdView(MaxNativeAdViewBinder.Builder(FrameLayout(activity)).build(), activity)
        // toList returns only when the load flow completes, which MAX's failure callback causes.
        val events = container.scope.async { container.nativeAds.load(NativeAdRequest("native_unit"), view).toList() }
        // MAX's callbacks reach the main Looper, so this idles it in 50 ms rounds for up to about
        // 30 s.
        repeat(600) { if (!events.isCompleted) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(50) } }
        // getCompleted throws if the load still has not finished, which fails the test.
        assertEquals("native_unit", (events.getCompleted().single() as NativeAdLoadFailed).adUnitId)
    }

    /**
     * Up to 1500 rounds of 20 ms, about 30 s. It returns quietly when time runs out, leaving the
     * caller's next assertion to report the failure.
     */
    private fun idleUntil(done: () -> Boolean) =
        repeat(1500) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) } }

    /** B6: the general info screen lists the SDK versions: served SDKs from their own classes, the rest from their stand-ins, each by its rule. */
    @Test
    fun sdkVersions() {
        // The debug menu reads the started container, so start must come first.
        SayKitStart.start(activity)
        val menu = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()
        // The rows fill in asynchronously; the test waits for the "SDKs" group title before
        // reading them.
        val rows = DebugMenuTest.open(menu, DebugMenuItem.GENERAL_INFO).model.rows
        idleUntil { rows.value.any { it is GroupTitle && it.title == "SDKs" } }
        // Every row after the "SDKs" title becomes id → the text after ": ".
        val versions = rows.value.dropWhile { it !is GroupTitle || it.title != "SDKs" }.drop(1).associate {
            (it as Titled).id to it.title.substringAfter(": ")
        }
        // AppLovin's row is compared with the library's own VERSION constant; the others with
        // fixed strings.
        assertEquals(listOf(AppLovinSdk.VERSION, "23.0.0", "26.0.1", "17.0.0", "5.8.0", "standin", "standin"),
            listOf("applovin", "firebase_common", "firebase_messaging", "facebook_core", "facebook", "amazon", "mintegral").map { versions[it] })
        assertTrue(versions.size == 25 && versions.values.all { it.isNotEmpty() })
    }

    /** B1, B3, B4: a show asked before initialization shows AdMob's banner once the ads are initialized; its ad JSON is in the journal; a hide hides it. */
    @Test
    fun banner() {
        // Enables mediation 2 and names the banner unit that the JSON check below expects as
        // ad_unit_id.
        val server = StandIn.server("""{"ads_settings":{"mediations":{"2":{"w":0}},"saymed_banner_id":"ca-app-pub-1/3"}}""")
        try {
            val container = StandIn.start()
            container.adManager.showBanner()
            // The show was asked before initialization, so it has to be kept and carried out
            // later.
            assertFalse(container.adManager.initialized.value)
            val banner = container.bannerManager
            idleUntil { banner.banner?.view?.visibility == View.VISIBLE }
            val view = banner.banner!!.view
            assertTrue(container.adManager.initialized.value && view is AdView && view.parent != null && view.visibility == View.VISIBLE)
            // The pending request is cleared once the banner is shown.
            assertEquals(null, container.adManager.pendingBannerVisible)
            // takeBanners suspends, so it runs under runBlocking; the journal's banner entry is
            // turned back into JSON.
            val json = AdPayload.toJson(runBlocking { container.adJournal.takeBanners(1) }.single().ad)
            assertEquals(listOf("ca-app-pub-1/3", "admob network", "0", "2"),
                listOf("ad_unit_id", "network_name", "cpm", "mt").map { json[it].asString })
            container.adManager.hideBanner()
            idleUntil { view.visibility == View.GONE }
            // Hiding clears both the manager's shown flag and the shared banner state's visible
            // flag.
            assertFalse(banner.shown || (container.bannerState as AdBannerState).visible)
        } finally {
            StandIn.stop(server)
        }
    }

    /** B1: with debug ads on, the banner manager shows the debug banner in place of AdMob's; destroyed, it leaves the screen. */
    @Test
    fun debugBanner() {
        val container = SayKitStart.start(activity)
        // A list with one empty entry turns debug ads on.
        container.debugMenu().debugAds.value = "[{}]"
        val banner = container.bannerManager
        banner.show()
        // load suspends, so it runs as a coroutine in the container's scope while the test idles
        // the Looper.
        container.scope().launch { banner.load(SayKitSettings()) }
        idleUntil { banner.banner?.view?.visibility == View.VISIBLE }
        // The cast fails if AdMob's banner was loaded instead of the debug one.
        val debug = banner.banner as DebugAdBanner
        assertEquals("DEBUG BANNER", (debug.view as TextView).text)
        debug.destroy()
        // Destroying the debug banner detaches its view from the screen.
        assertEquals(null, debug.view.parent)
    }

    /** B7: offline ads expire unless the no_offline_ads_expiry_ms flag is set. */
    @Test
    fun offlineExpiry() {
        val policy = SayKitStart.start(activity).offlineAdsPolicy
        // Expiry is on by default.
        assertTrue(policy.isExpiryEnabled())
        // commit writes synchronously, so the check right after sees the key; even a stored value
        // of 0 turns expiry off.
        activity.getSharedPreferences("saykit_debug", Context.MODE_PRIVATE).edit().putLong("no_offline_ads_expiry_ms", 0).commit()
        assertFalse(policy.isExpiryEnabled())
    }
}
