package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** AdManager's calls a game makes. */
interface AdManagerApi

/** What AdManager reads from the container. */
interface AdManagerHost {
    fun logger(): Logger
    fun analytics(): Analytics
    fun scope(): CoroutineScope
    fun debugMenu(): DebugPreferences
    fun mediationRegistry(): MediationRegistry
    fun interstitialAdUnit(): RetryScheduler
    fun rewardedAdUnit(): RetryScheduler
    fun adUnitRegistry(): AdUnitRegistry
    fun launchLazily(block: suspend () -> Unit): Job
    fun bannerManager(): BannerCoordinator
    fun adShowController(): AdShowController
    fun adWatcher(): AdWatcher
    fun khanManager(): KhanManager
}

/** Loader changes for both ad units; those dispatched before AdManager registers the units wait. */
class AdUnitRegistry {
    val lock = Any()
    var units: Pair<RetryScheduler, RetryScheduler>? = null
    val pendingCommands = ArrayList<SetLoadersCommand>()

    /** The loaders last set, for the debug menu. */
    val current = MutableStateFlow<SetLoadersCommand?>(null)

    fun dispatch(command: SetLoadersCommand) {
        synchronized(lock) {
            val registered = units
            if (registered == null) pendingCommands.add(command) else execute(registered.first, registered.second, command)
        }
    }

    fun execute(interstitial: RetryScheduler, rewarded: RetryScheduler, command: SetLoadersCommand) {
        current.value = command
        if (command.id == 0) return
        interstitial.scope().launch { StateSync(interstitial, command.interstitialLoaders, command.interstitialFetcher, null).sync() }
        rewarded.scope().launch { StateSync(rewarded, command.rewardedLoaders, command.rewardedFetcher, null).sync() }
    }
}

/** New loaders for both ad types; id 0 marks the remote config's own, already applied. */
data class SetLoadersCommand(
    val id: Int,
    val interstitialLoaders: List<AdFullscreenLoaderConfig>?,
    val rewardedLoaders: List<AdFullscreenLoaderConfig>?,
    val interstitialFetcher: FullscreenFetcher?,
    val rewardedFetcher: FullscreenFetcher?,
)

/** A state the program follows (the app in the foreground, the connection, the screen). */
class StateTracker<T>(initial: T) {
    val state = MutableStateFlow(initial)
}

/** The screen's safe-area insets at the top and bottom. */
class SafeAreaTracker {
    val topInset = MutableStateFlow(0)
    val bottomInset = MutableStateFlow(0)
}

/** The banner is seen only while it is shown and the app, the screen and the debug menu allow it. */
private fun BannerCoordinator.showWhile(allowed: Boolean) {
    (owner.bannerState as AdBannerState).visibility.value = shown && allowed
}

fun BannerCoordinator.onAppStateChanged(foreground: Boolean) = showWhile(foreground)

fun BannerCoordinator.onScreenStateChanged(screenOn: Boolean) = showWhile(screenOn)

fun BannerCoordinator.onDebugMenuChanged(settings: AdDebugSettings) = showWhile(settings.isBannerEnabled)

/** A banner that didn't load gets another try when the connection or the ads' readiness changes. */
fun BannerCoordinator.onConnectionChanged(state: NetworkState) {
    if (banner == null) owner.scope().launch { load(owner.sayKitConfigHolder().config) }
}

fun BannerCoordinator.onAdCacheStateChanged(ready: Boolean) {
    if (ready && banner == null) owner.scope().launch { load(owner.sayKitConfigHolder().config) }
}

/** The banner keeps clear of the bottom inset. */
fun BannerCoordinator.onInsetsChanged(insets: Pair<Int, Int>) {
    banner?.view?.setPadding(0, 0, 0, insets.second)
}

enum class OfflineAdsMode { NONE, BASIC, BUFFERED, STRICT }

enum class AdScope { ALL, INTERSTITIAL, REWARDED }

/** How ads may show offline, and how long loaded ads stay valid offline and online. */
class OfflineSettings(
    val mode: OfflineAdsMode = OfflineAdsMode.NONE,
    val adScope: AdScope = AdScope.ALL,
    val offlineExpiryMs: Long = 0,
    val onlineExpiryMs: Long = 0,
    val threshold: Timeout = Timeout.ZERO,
)

/** What shows when the device is offline. */
interface OfflinePolicy

object NoOfflinePolicy : OfflinePolicy

class BasicOfflinePolicy(val cache: AdCache) : OfflinePolicy

class BufferedOfflinePolicy(val cache: AdCache, val store: MutableList<AdInfo>) : OfflinePolicy

class StrictOfflinePolicy(val cache: AdCache) : OfflinePolicy

/** The loaded ads' readiness and the offline ads policy. */
class AdCache(val host: AppContainer) {
    val readyState = MutableStateFlow(false)
    val interstitialReady = MutableStateFlow(false)
    val rewardedReady = MutableStateFlow(false)
    var offlinePolicy: OfflinePolicy = NoOfflinePolicy
    val store = ArrayList<AdInfo>()
    var settings = OfflineSettings()

    fun offlineSettings() = settings

    fun applySettings(settings: OfflineSettings) {
        this.settings = settings
    }
}

/** When the ads' session started. */
class SessionTimer(val host: AppContainer) {
    var startedAt = kotlin.time.Duration.ZERO
}

/** Watches the ad events while enabled. */
class AdWatcher(val host: AppContainer) {
    val enabled = MutableStateFlow(false)
    var screenOn = true

    var lastEvent: FullscreenEvent? = null

    fun onAdEvent(event: FullscreenEvent) {
        lastEvent = event
    }

    fun onScreenStateChanged(screenOn: Boolean) {
        this.screenOn = screenOn
    }

    fun start() {}
}

/** The Khan skips' remote settings. */
class KhanConfigHolder {
    var config: KhanConfig? = null
}
