package pellevan.saykit.example

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.work.Configuration
import androidx.work.WorkManager
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.applovin.sdk.AppLovinPrivacySettings
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import java.nio.file.Files
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.SayKitStart
import pellevan.saykit.core.AdPayload
import pellevan.saykit.core.AppContainer
import pellevan.saykit.core.AlarmCanceller
import pellevan.saykit.core.ConsentStorageImpl
import pellevan.saykit.core.DebugPreferences
import pellevan.saykit.core.DebugLogger
import pellevan.saykit.core.GdprPrivacyCollector
import pellevan.saykit.core.HttpClientImpl
import pellevan.saykit.core.NativeAdRequest
import pellevan.saykit.feature.notification.NotificationReceiver
import pellevan.saykit.core.RemoteConfig
import pellevan.saykit.core.Reward
import pellevan.saykit.core.RewardType
import pellevan.standin.ProgramServer

/**
 * The example: does the host app's part, with Robolectric as the host. A game's Activity calls the
 * start once, then makes the program's public calls; this prints what the program does, and what
 * the program's server (the stand-in, on 127.0.0.1) received. It asserts nothing and is no test.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    /** The game's Activity. */
    class GameActivity : Activity() {
        lateinit var container: AppContainer

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            container = SayKitStart.start(this)
        }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val server = server()

        // In an app the libraries' merged manifest initializes WorkManager (for the notifications).
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build())
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val container = game.container
        // The banner, asked for before the ads are initialized: it shows once they are. An interstitial asked for now is refused.
        container.adManager.showBanner()
        print("interstitial before initialization: shown=${container.adManager.showInterstitial("early", 0) {}}")
        (container.logger as DebugLogger).enabled = true
        print("started: container for ${container.appInfo.packageName}")
        runBlocking { container.remoteConfigJob?.join() }
        print("remote config loaded: analytic_log_level=${RemoteConfig.current.runtime.analytic_log_level}")

        // Chunk (level) tracking, as a game reports its levels.
        container.chunkTracker.chunkStarted("level_1", 1, "level", "normal")
        container.chunkTracker.chunkCompleted("level_1", "normal")
        // The game's own analytics event.
        container.analytics.track("tutorial_done", 1)
        print("sessions started: ${container.session().number}")

        // Ads: the banner, its ad in the journal, native ads, the network, the DNS probe, the SDK versions, the offline expiry.
        val banner = container.bannerManager
        idleUntil { banner.banner?.view?.visibility == View.VISIBLE }
        print("banner shown: ${banner.banner?.ad?.networkName}, visible=${banner.banner?.view?.visibility == View.VISIBLE}")
        container.adManager.hideBanner()
        idleUntil { banner.banner?.view?.visibility != View.VISIBLE }
        print("banner hidden: visible=${banner.banner?.view?.visibility == View.VISIBLE}")
        runBlocking { container.adJournal.takeBanners(5) }.forEach { print("journal: banner ${AdPayload.toJson(it.ad)}") }
        val nativeView = MaxNativeAdView(MaxNativeAdViewBinder.Builder(FrameLayout(game)).build(), game)
        val native = container.scope.async { container.nativeAds.load(NativeAdRequest("native_unit"), nativeView).toList() }
        idleUntil { native.isCompleted }
        print("native ads: ${native.getCompleted()}")
        print("network: ${container.connectionMonitor().state.value}")
        print("DNS ad-block probe: ${runBlocking { container.dnsAdBlockCheck("localhost").check() }}")
        val versions = container.scope.async { container.sdkVersions.collectSdkVersions() }
        idleUntil { versions.isCompleted }
        print("SDK versions: ${versions.getCompleted()}")
        print("offline ads expiry: ${container.offlineAdsPolicy.isExpiryEnabled()}")

        // Fullscreen ads (AdMob's, through its stand-in): the host's flows, an interstitial at a placement, a rewarded ad,
        // an interstitial in a rewarded ad's place when it pays more; a player's Khan skip.
        val show = container.adShowController()
        show.interstitialDisplayed.onEach { print("host flow: interstitial displayed $it") }.launchIn(container.scope())
        show.interstitialPaid.onEach { print("host flow: interstitial paid $it") }.launchIn(container.scope())
        show.interstitialClosed.onEach { print("host flow: interstitial closed $it") }.launchIn(container.scope())
        show.rewardedDisplayed.onEach { print("host flow: rewarded displayed $it") }.launchIn(container.scope())
        show.rewardedClosed.onEach { print("host flow: rewarded closed $it") }.launchIn(container.scope())
        idleUntilAdsReady(container)
        var closed = false
        print("interstitial at level_end: shown=${container.adManager.showInterstitial("level_end", 0) { closed = true }}")
        idleUntil { closed }
        print("interstitial closed callback: $closed; another right after: shown=${container.adManager.showInterstitial("level_end", 0) {}}")
        idleUntilAdsReady(container)
        print("rewarded ready: code=${show.checkRewardedAvailability("shop", false).code}")
        var reward: Boolean? = null
        show.checkRewardedAvailability2("shop", false, false, { reward = it }, null)
        idleUntil { reward != null }
        print("rewarded callback: rewarded=$reward")
        idleUntilAdsReady(container)
        container.interstitialAdUnit().loader.coordinator.loadingSlots.slots[0].info.payload.updateRevenue(5.0, "exact")
        print("replacement decision: ${show.replacementPolicy().decide(null)}")
        reward = null
        show.checkRewardedAvailability2("shop", false, false, { reward = it }, null)
        idleUntil { reward != null }
        print("rewarded callback, with the interstitial in its place: rewarded=$reward")
        container.rewardHandler.apply(Reward("skip", RewardType.SKIP, 1, 0))
        print("Khan skip spent: ${container.skipTracker.tryConsumeSkip()}, again: ${container.skipTracker.tryConsumeSkip()}")

        // Consent: revoke it (storage, AppLovin, the mediation), revoke and ask again, reset; the privacy link.
        runBlocking {
            container.gdprConsentController.revokeConsentNow()
            print("consent revoked: stored=${container.consentStorage().consented}, timestamp=${container.consentStorage().gdprTimestamp}, " +
                "AppLovin=${AppLovinPrivacySettings.hasUserConsent(game)}, mediation=${container.consentMediation().consent.value}")
            container.gdprConsentController.revokeConsentAfterCheck()
            container.gdprConsentController.resetConsent()
            print("consent reset: stored=${container.sharedPreferences.getBoolean(ConsentStorageImpl.CONSENT, true)}")
            RemoteConfig.current.runtime.gdpr_privacy_url = "https://studio.example/privacy"
            GdprPrivacyCollector(container.unityConsentController).emit(Unit)
        }
        print("privacy link opened: ${shadowOf(game).nextStartedActivity?.dataString}")

        // Notifications: a broadcast reaches the worker, which runs its action; an alarm is cancelled.
        game.sendBroadcast(Intent(game, NotificationReceiver::class.java).setAction("Reminder"))
        idleUntil { container.notificationCenter.actions.replayCache.isNotEmpty() }
        print("notification action run: ${container.notificationCenter.actions.replayCache}")
        val alarms = game.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, container.notificationAlarmScheduler.alarmIntent(7))
        runBlocking { AlarmCanceller(container.notificationAlarmScheduler, 7)() }
        print("alarms after the cancel: ${shadowOf(alarms).scheduledAlarms.size}")

        repeat(50) { if (server.events().size < 3) Thread.sleep(100) }
        server.requests().forEach { print("server got: $it") }
        server.events().forEach { print("server event: ${it["type"]} value=${it["value"]} param1=${it["param1"]}") }
        server.stop()
        System.clearProperty(HttpClientImpl.SERVER_PROPERTY)
    }

    /** The debug menu's debug ads: the ad units load them in the networks' place; a show posts its report. */
    @Test
    fun debugAd() {
        val server = server()
        RuntimeEnvironment.getApplication().getSharedPreferences("saykit_debug", 0).edit()
            .putString(DebugPreferences.DEBUG_ADS, """[{"network":"debug_net","cpm":2.0}]""").commit()
        val container = Robolectric.buildActivity(GameActivity::class.java).setup().get().container
        idleUntilAdsReady(container)
        var closed = false
        print("debug interstitial: shown=${container.adManager.showInterstitial("level_end", 0) { closed = true }}")
        idleUntil { container.debugReports.reports.replayCache.isNotEmpty() }
        val report = container.debugReports.reports.replayCache.single()
        print("debug ad report: ${report.title}\n${report.description}")
        container.debugReports.close(report.id)
        idleUntil { closed }
        print("debug interstitial closed: $closed")
        server.stop()
        System.clearProperty(HttpClientImpl.SERVER_PROPERTY)
    }

    /**
     * Starts the program's server stand-in with the remote config: analytics, and the ads (AdMob's banner, interstitial
     * and rewarded ad through the AdMob stand-in, MAX offline; an interstitial may take a rewarded ad's place once, and
     * rewards at once).
     */
    private fun server(): ProgramServer {
        val config = Files.createTempFile("config", ".json")
        Files.writeString(config, """{"runtime":{"analytic_log_level":2},"ads_settings":{"mediations":{"1":{"w":0,"key":"${"k".repeat(86)}"},"2":{"w":0}},
            "saymed_banner_id":"ca-app-pub-1/3","int_l":[{"id":"ca-app-pub-1/1","mt":2,"o":1}],"rew_l":[{"id":"ca-app-pub-1/2","mt":2,"o":1}],
            "interstitial_reward_times":1,"interstitial_reward_timeout":0}}""")
        return ProgramServer(config, null, 0).also {
            System.setProperty(HttpClientImpl.SERVER_PROPERTY, it.url())
            print("the program's server stand-in at ${it.url()}")
        }
    }

    /** Runs the ads until both fullscreen ad units hold an ad, and the device's clock past the shows' cooldown. */
    private fun idleUntilAdsReady(container: AppContainer) {
        idleUntil { container.interstitialAdUnit().loader.hasReadyAd() && container.rewardedAdUnit().loader.hasReadyAd() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun print(line: String) = println("[example] $line")

    private fun idleUntil(done: () -> Boolean) =
        repeat(1500) { if (!done()) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) } }
}
