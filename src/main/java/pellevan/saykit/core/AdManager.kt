/*
 * Brings ad mediation up from remote config and routes the host's ad calls, such as interstitials,
 * banners and the mediation debugger, through one shared initialized flag. startInitialization
 * runs initInternal either inline or as a lazily launched job. initInternal registers both ad
 * units, sets up each mediation row and flips initialized. Only after that does it wire banner,
 * show-controller, cache and watcher flows. Public calls made before that point are refused,
 * except banner show/hide, which is queued in pendingBannerVisible and replayed at the end of a
 * successful init.
 */
package pellevan.saykit.core

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import pellevan.saykit.SayKitInterstitialClosedCallback

class AdManager(host: AppContainer) : AdManagerApi, AdManagerHost by host {
    val host: AdManagerHost = host
    /**
     * Becomes true only near the end of a successful initInternal. An empty mediation config
     * leaves it false, so later calls can retry.
     */
    val initialized = MutableStateFlow(false)
    var mediationJob: Job? = null
    /**
     * Null means no banner call is pending. Otherwise it holds the last show (true) or hide
     * (false) made before init, since each call overwrites the previous one.
     */
    var pendingBannerVisible: Boolean? = null

    suspend fun startInitialization() {
        if (initialized.value) return
        // With lazy mediation on, init runs in a launched job and this call returns at once. A
        // second call while that job is active launches nothing new.
        if (FlagUtils.isOne(RemoteConfig.current.runtime.sk_lazy_mediation)) {
            if (mediationJob?.isActive != true) {
                mediationJob = launchLazily { initInternal() }
            }
        } else {
            initInternal()
        }
    }

    fun showInterstitial(placement: String?, waterfallId: Long, callback: SayKitInterstitialClosedCallback?): Boolean {
        // The debug-menu switch is checked before initialization, so a disabled interstitial
        // returns false even after mediation is up.
        if (!debugMenu().state().value.isInterstitialEnabled) {
            logger().debug("[AdManager][showInterstitial] Ignored: interstitial disabled in debug menu")
            return false
        }
        if (ensureInitialized("showInterstitial")) {
            // waterfallId is turned into a Duration of that many seconds, for example 30 becomes
            // 30.seconds.
            return adShowController().showInterstitial(placement, waterfallId.seconds, false, callback)
        }
        return false
    }

    suspend fun openMediationDebugger() {
        if (!ensureInitialized("showMediationDebugger")) return
        val matrix = AdUnitLoadUtils.parsedItems(RemoteConfig.current.ads_settings.mediation)
        // Types are collected across every row and deduplicated, so a type listed in several rows
        // opens its debugger once.
        val types = matrix?.flatten()?.map { it.type }?.distinct()
        if (types.isNullOrEmpty()) {
            logger().warn("[AdManager][showMediationDebugger] No mediation config found.")
            return
        }
        // Each provider opens its debugger in turn, with a one-second pause after each distinct type.
        types.forEach { type ->
            val provider = mediationRegistry().selectProvider(type)
            provider.openDebugger()
            delay(1000)
        }
    }

    suspend fun initMediation(item: LoadItem) {
        val type = item.type
        val controller = try {
            val provider = mediationRegistry().selectProvider(type)
            provider.prepare(item.settings)
            mediationRegistry().createMediation(type, item.settings)
        } catch (e: Exception) {
            // Cancellation is rethrown so the calling coroutine still stops. Any other failure is
            // logged and leaves controller null.
            if (e is CancellationException) throw e
            analytics().logError("[AdManager][initMediation] ${item.type}", e)
            null
        }
        // Both ad units get the load result even when controller is null, so each unit learns of a
        // failed type too.
        listOf(interstitialAdUnit(), rewardedAdUnit()).forEach {
            it.scope().launch { applyLoadResult(controller, it, type) }
        }
    }

    /** The host's banner calls; one made before initialization waits in pendingBannerVisible. */
    fun showBanner() {
        if (initialized.value) bannerManager().show() else pendingBannerVisible = true
    }

    fun hideBanner() {
        // Hiding is launched on the scope, while showing runs directly. Before init, either call
        // only records the wanted state.
        if (initialized.value) scope().launch { bannerManager().hide() } else pendingBannerVisible = false
    }

    fun ensureInitialized(method: String): Boolean {
        return if (initialized.value) {
            logger().debug("[AdManager][$method] call")
            true
        } else {
            logger().warn("[AdManager][$method] Mediation not initialized yet. Ignoring call.")
            false
        }
    }

    suspend fun initInternal(): Boolean {
        val mediationMatrix = AdUnitLoadUtils.parsedItems(RemoteConfig.current.ads_settings.mediation)
        logger().debug("[AdManager][initInternal] mediationMatrix=$mediationMatrix")
        // A null or empty matrix is reported as sk_error and init returns false without touching
        // any ad unit.
        if (mediationMatrix.isNullOrEmpty()) {
            analytics().track(
                "sk_error",
                message = "[AdManager][initInternal] can't initialize mediation with empty config",
            )
            return false
        }
        val mediationList = mediationMatrix.flatten()
        val keySet = mediationList.map { it.type }.toSet()
        val configs = RemoteConfig.current.ads_settings
        val interstitialLoaders = configs.interstitialLoaders
        val rewardedLoaders = configs.rewardedLoaders
        val interstitialFetcher = configs.interstitialFetcher
        val rewardedFetcher = configs.rewardedFetcher
        val interstitialPayload = configs.srv_interstitial_payload
        val rewardedPayload = configs.srv_rewarded_payload

        listOf(interstitialAdUnit(), rewardedAdUnit()).forEach {
            // The started flag keeps a repeated init from subscribing a unit's analytics flow a
            // second time.
            if (!it.started) {
                it.started = true

                it.loader.analyticsFlow.onEach { event ->
                    it.onLoadEvent(event)
                }.launchIn(it.scope())
            }
        }

        // Hand the loader configs to both ad units once, then replay commands queued before they were registered
        val registry = adUnitRegistry()
        val interstitial = interstitialAdUnit()
        val rewarded = rewardedAdUnit()
        // The lock makes sure only one caller registers the units. A later init finds units set
        // and skips the sync, the SetLoadersCommand and the replay.
        synchronized(registry.lock) {
            if (registry.units == null) {
                registry.units = interstitial to rewarded
                interstitial.scope().launch {
                    StateSync(interstitial, interstitialLoaders, interstitialFetcher, interstitialPayload).sync()
                }
                rewarded.scope().launch {
                    StateSync(rewarded, rewardedLoaders, rewardedFetcher, rewardedPayload).sync()
                }
                registry.dispatch(
                    SetLoadersCommand(0, interstitialLoaders, rewardedLoaders, interstitialFetcher, rewardedFetcher)
                )
                // The queue is copied and cleared before replay, so it is empty while the commands
                // run.
                val pending = registry.pendingCommands.toList()
                registry.pendingCommands.clear()
                for (command in pending) {
                    registry.execute(interstitial, rewarded, command)
                }
            }
        }

        listOf(interstitialAdUnit(), rewardedAdUnit()).forEach { it.scope().launch { AssignKeysLambda(it, keySet).invoke() } }
        mediationMatrix.forEach {
            if (it.isEmpty()) return@forEach
            // Items within one row start together and are all awaited before the next row begins.
            // For [[A,B],[C]], A and B initialize concurrently, then C. Empty rows are skipped.
            it.map { item -> scope().async { initMediation(item) } }.awaitAll()
        }
        // This is set only after every row is awaited, so ensureInitialized stays false while any
        // mediation is still preparing.
        initialized.value = true
        logger().debug("[AdManager][initInternal] Mediations initialized")

        val banner = bannerManager()
        val config = banner.owner.sayKitConfigHolder().config
        banner.autoBanner = !config.disableAutoBanner
        if (!config.disableBanner) {
            banner.owner.appStateTracker().state
                .onEach { banner.onAppStateChanged(it) }
                .launchIn(banner.owner.scope())
            // drop(1) skips the StateFlow's current value, so only later connection changes reach
            // the banner. App state and cache readiness are delivered from their current value.
            banner.owner.connectionMonitor().state.drop(1)
                .onEach { banner.onConnectionChanged(it) }
                .launchIn(banner.owner.scope())
            banner.owner.screenStateTracker().state.drop(1)
                .onEach { banner.onScreenStateChanged(it) }
                .launchIn(banner.owner.scope())
            banner.owner.adCache().readyState
                .onEach { banner.onAdCacheStateChanged(it) }
                .launchIn(banner.owner.scope())
            // Top and bottom insets are paired and deduplicated, and the first pair is dropped.
            // Only a real change in either inset calls onInsetsChanged.
            combine(
                banner.owner.safeAreaTracker().topInset,
                banner.owner.safeAreaTracker().bottomInset,
            ) { top, bottom -> top to bottom }
                .distinctUntilChanged()
                .drop(1)
                .onEach { banner.onInsetsChanged(it) }
                .launchIn(banner.owner.scope())
            if (banner.owner.debugMenu().isEnabled()) {
                banner.owner.debugMenu().state().drop(1)
                    .onEach { banner.onDebugMenuChanged(it) }
                    .launchIn(banner.owner.scope())
            }
            // The remote banner_disabled flag only stops the initial load. The listeners above are
            // still attached whenever the local config allows banners.
            if (!FlagUtils.isOne(RemoteConfig.current.ads_settings.banner_disabled)) {
                banner.owner.scope().launch { banner.load(config) }
            }
        }

        // A queued call is cleared before it is applied, and only once initialized is already
        // true, so show and hide act on the live banner.
        pendingBannerVisible?.let { visible ->
            logger().debug("[AdManager][initInternal] Apply pending banner call: visible=$visible")
            pendingBannerVisible = null
            if (visible) bannerManager().show() else bannerManager().hide()
        }

        val showController = adShowController()
        val sessionTimer = showController.host.sessionTimer()
        // The session timer is anchored to the current duration at the moment mediation finishes
        // initializing.
        sessionTimer.startedAt = sessionTimer.host.currentDuration.value
        val cache = showController.host.adCache()
        val offlineSettings = cache.offlineSettings()
        // Each offline mode maps to one policy. BUFFERED alone also receives the cache's store.
        cache.offlinePolicy = when (offlineSettings.mode) {
            OfflineAdsMode.NONE -> NoOfflinePolicy
            OfflineAdsMode.BASIC -> BasicOfflinePolicy(cache)
            OfflineAdsMode.BUFFERED -> BufferedOfflinePolicy(cache, cache.store)
            OfflineAdsMode.STRICT -> StrictOfflinePolicy(cache)
        }
        val noOfflineExpiry = cache.host.debugFlags().contains("no_offline_ads_expiry_ms")
        val noOnlineExpiry = cache.host.debugFlags().contains("no_online_ads_expiry_ms")
        if (noOfflineExpiry || noOnlineExpiry) {
            // With both debug flags set the message is "all"; with one set it names that flag's
            // side. For example, only no_offline_ads_expiry_ms gives "offline".
            val disabled = if (noOfflineExpiry && noOnlineExpiry) "all" else if (noOfflineExpiry) "offline" else "online"
            val adType = when (cache.offlineSettings().adScope) {
                AdScope.ALL -> "all"
                AdScope.INTERSTITIAL -> "inter"
                AdScope.REWARDED -> "rew"
            }
            // An expiry is reported only for a side whose flag is set. The other side is sent as
            // 0.
            val offlineExpiry = if (noOfflineExpiry) cache.offlineSettings().offlineExpiryMs else 0L
            val onlineExpiry = if (noOnlineExpiry) cache.offlineSettings().onlineExpiryMs else 0L
            cache.host.analytics.track(
                "sk_offline_ads_off",
                value = cache.offlineSettings().threshold.value.toInt(),
                value2 = offlineExpiry.toInt(),
                value3 = onlineExpiry.toInt(),
                message = disabled,
                details = adType,
            )
        }
        cache.host.scope.launch { cache.applySettings(offlineSettings) }
        showController.host.adCache().interstitialReady
            .onEach { showController.onInterstitialReady(it) }
            .launchIn(showController.host.scope)
        showController.host.adCache().rewardedReady
            .onEach { showController.onRewardedReady(it) }
            .launchIn(showController.host.scope)
        showController.host.interstitialLoader().loadResults
            .onEach { showController.onInterstitialLoaded(it) }
            .launchIn(showController.host.scope)
        showController.host.rewardedLoader().loadResults
            .onEach { showController.onRewardedLoaded(it) }
            .launchIn(showController.host.scope)

        val watcher = adWatcher()
        // Watcher listeners and start run only when the watcher is enabled at this moment.
        // Enabling it later does not attach them here.
        if (watcher.enabled.value) {
            watcher.host.adEventTracker().events
                .onEach { watcher.onAdEvent(it) }
                .launchIn(watcher.host.scope)
            watcher.host.screenStateTracker().state.drop(1)
                .onEach { watcher.onScreenStateChanged(it) }
                .launchIn(watcher.host.scope)
            watcher.host.scope.launch { watcher.start() }
        }

        val khan = khanManager()
        val khanConfigHolder = khan.host.khanConfigHolder()
        khanConfigHolder.config = RemoteConfig.current.ads_settings.khanConfig
        return true
    }
}
