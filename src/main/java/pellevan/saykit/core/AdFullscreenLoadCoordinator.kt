/*
 * Coordinates loading of fullscreen ads of one AdType on top of a LoadScheduler. Mediation states
 * gathered in pendingStates reach the scheduler's adapter registry in two ways: the outermost
 * syncLoadState call copies all of them, and onAdRequested copies the requested one. onAdRequested
 * then either reports whether a fetch is needed or, while a session runs, adds the matching
 * loaders and their tiers to that session. createLoadRequests and selectBestCandidate rank slots
 * by effective CPM, which is scaled by the matching RemoteConfig network coefficient in the first
 * case only. callDepth and loadJob are shared, so nested syncs and concurrent fetch calls join the
 * running one instead of starting another.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

internal class AdFullscreenLoadCoordinator(
    val adType: AdType,
    private val provider: AppServiceLocator,
): LoaderStore, AppServiceLocator by provider {

    /**
     * The channel is unlimited, so sends never suspend; receiveAsFlow delivers each element to
     * only one collector.
     */
    private val loadChannel = Channel<MediationType>(Channel.UNLIMITED)

    /**
     * Entries stay here after being copied; a later copy with the same key overwrites the registry
     * entry.
     */
    internal val pendingStates = mutableMapOf<MediationType, PreparedMediation>()
    internal var pendingKeys: Set<MediationType> = emptySet()
    private var loadJob: Deferred<Unit>? = null
    /**
     * Nesting depth of syncLoadState; above zero means a sync is running, which onAdRequested
     * checks.
     */
    private var callDepth = 0

    internal val analyticsChannel = Channel<TrackableAttemptResult>(Channel.UNLIMITED)
    private val stateRecorder = LoadCoordinator(adType, LoadSession(this), provider.loadEnvironment)

    /**
     * canLoad gates loading on isAdAllowed, and priceScale supplies the post-bid coefficient for
     * each ad, or null.
     */
    override val coordinator = LoadScheduler(
        adapterRegistry = DefaultAdapterRegistry(adType, emptyMap()),
        scope = provider.scope,
        clock = provider.currentDuration,
        canLoad = { isAdAllowed(this) },
        priceScale = { getPostBidCoefficient(this, it) },
        eventSink = CoordinatorListenerImpl(this)
    )


    val loadFlow: Flow<MediationType> = loadChannel.receiveAsFlow()
    val analyticsFlow: Flow<TrackableAttemptResult> = analyticsChannel.receiveAsFlow()

    suspend fun syncLoadState() {
        // loadStart is reset on every call, nested ones included.
        stateRecorder.loadStart = currentDuration.value
        callDepth++

        try {
            fetchIfNeeded()
        } finally {
            callDepth--
        }

        // Only the outermost call hands the collected states over to the coordinator
        if (callDepth > 0) return

        for ((key, state) in pendingStates) {
            coordinator.adapterRegistry.mediations[key] = state
        }
        coordinator.reevaluateIfStarted()
    }

    fun createLoadRequests(): List<AdLoadAttempt> {
        // Candidates are ranked by getScaledPrice; each attempt gets the first enabled network
        // config, or null when none matches.
        return coordinator.rankedSlots(::getScaledPrice).map { candidate ->
            val info = candidate.slot.info
            val networkConfig = RemoteConfig.current.ads_settings.networkSettings.orEmpty()
                .firstOrNull { it.isEnabledFor(info.payload.networkName, info.payload.network, adType) }
            AdLoadAttempt(
                adInfo = info,
                networkConfig = networkConfig,
                priceThreshold = networkConfig?.iirCpmCoefficient,
            )
        }
    }

    fun selectBestCandidate(): RewardedAttempt? {
        // Ranks by raw effective CPM, without the cpmCoefficient that createLoadRequests applies.
        val result = coordinator.rankedSlots { getPriceValue(it) }
        val networkConfigOf = { info: AdInfo ->
            RemoteConfig.current.ads_settings.networkSettings.orEmpty()
                .firstOrNull { it.isEnabledFor(info.payload.networkName, info.payload.network, adType) }
        }
        // An empty ranking yields null; otherwise the top slot wins, and every ranked slot is
        // passed on as a candidate.
        val best = result.firstOrNull() ?: return null
        val attempt = AdLoadAttempt(
            adInfo = best.slot.info,
            candidates = CandidateMapper.toCandidates(result),
            priceThreshold = networkConfigOf(best.slot.info)?.iirCpmCoefficient,
        )
        return RewardedAttempt(winner = best.slot, attempt = attempt, net = best.value, adType = adType)
    }

    /**
     * Example: effective CPM 2.0 with a cpmCoefficient of 1.5 gives 3.0; with no matching network,
     * the multiplier is 1 and the result stays 2.0.
     */
    internal fun getScaledPrice(adInfo: AdInfo): Double {
        val effectiveCpm = with(AdJsonMapper) { adInfo.payload.effectiveCpm() }
        val networkConfig = RemoteConfig.current.ads_settings.networkSettings.orEmpty()
            .firstOrNull { it.isEnabledFor(adInfo.payload.networkName, adInfo.payload.network, adType) }
        val multiplier = networkConfig?.cpmCoefficient ?: 1f
        return effectiveCpm * multiplier
    }

    suspend fun fetchIfNeeded() {
        // Callers share a fetch that is already running by awaiting the same job, so no second
        // fetch starts. A finished job, done or failed, no longer counts.
        if (loadJob?.isActive == true) { loadJob?.await(); return }

        // One pending state is enough to start a single fetch; the loop returns right after it.
        for (state in pendingStates.values) {
            if (state.isPending()) {
                val config = RemoteConfig.current.ads_settings
                // Without a fetcher configured for this ad type, no fetch starts.
                if ((if (adType == AdType.Interstitial) config.interstitialFetcher else config.rewardedFetcher) == null) return

                val placementId = when (adType) {
                    AdType.Interstitial -> config.interstitial_placement
                    AdType.Rewarded -> config.rewarded_placement
                } ?: return

                // The job is stored before awaiting, so concurrent callers see it active and await
                // it too.
                loadJob = scope.async { fetchAd(placementId) }
                loadJob?.await()
                loadJob = null
                return
            }
        }
    }

    private suspend fun fetchAd(placementId: String) {
    }

    fun hasReadyAd(): Boolean {
        // A slot counts only if its token has a live loader whose state equals ReadyState for that
        // token and whose isReady is true.
        return coordinator.loadingSlots.slots.any { slot ->
            val loader = coordinator.snapshot.liveByToken[slot.token]
            loader != null && loader.state == ReadyState(slot.token) && loader.isReady
        }
    }

    override suspend fun awaitReady() {
        // isAdAllowed reads the current smartUser value itself, not the emitted one.
        smartUser.state.first { isAdAllowed(this) }
    }

    suspend fun onAdRequested(key: MediationType): LoadDecision {
        // A fetch is attempted only while a session exists.
        if (coordinator.session != null) {
            fetchIfNeeded()
        }

        val existingState = pendingStates[key]
        if (existingState != null) {
            coordinator.adapterRegistry.mediations[key] = existingState
        }

        // While a sync is in progress and no fetch is running, the sync takes care of the request
        if (coordinator.session == null && callDepth > 0) {
            return LoadDecision.JoinedRunningFetch
        }

        // Entries are kept in placement order, and ids without an entry are skipped.
        val items = coordinator.placementOrder.mapNotNull { coordinator.entries[it] }
        val matching = items
            .filter { it.closed.not() }
            .filter { it.config.mediationType == key }

        val session = coordinator.session
        // With no session, the result is NeedsFetch if the scheduler has not started or any
        // matching entry is awaitingSource; otherwise it is NothingToLoad.
        if (session == null) {
            if (!coordinator.started) {
                return LoadDecision.NeedsFetch
            }
            if (matching.isEmpty()) {
                return LoadDecision.NothingToLoad
            }
            val anyNeedsFetch = matching.any { it.awaitingSource }
            return if (anyNeedsFetch) LoadDecision.NeedsFetch else LoadDecision.NothingToLoad
        }

        val toQuery = matching.filter { it.awaitingSource }
        for (item in toQuery) {
            val loaderId = item.config.id
            // Only NotLoaded is moved to Pending, and any other status is left as it is.
            if (session.states[loaderId] == AdLoadStatus.NotLoaded) {
                session.states[loaderId] = AdLoadStatus.Pending
            }
            val order = item.config.order
            // stageOrders stays ascending and free of duplicates.
            if (session.stageOrders.contains(order)) continue
            if (session.stageOrders.isNotEmpty()) {
                val stageOrder = session.stageOrders.getOrNull(session.stage) ?: Int.MAX_VALUE
                // Inserting a lower tier shifts stage so it keeps pointing at the same
                // tier. Example: [1,3,5] with index 1 (tier 3) plus 2 gives [1,2,3,5] with index
                // 2. Past the end, Int.MAX_VALUE keeps the index past the end.
                if (order < stageOrder) {
                    session.stage++
                }
            }
            session.stageOrders.add(order)
            session.stageOrders.sort()
        }
        // The scheduler re-evaluates so it picks up the new Pending loaders and tiers.
        coordinator.reevaluate()
        return LoadDecision.JoinedRunningFetch
    }

    fun trackAnalytics(event: TrackableAttemptResult) {
        // Cancellation is rethrown so the coroutine still stops; other failures are reported with
        // the ad type and event class, then swallowed.
        try {
            stateRecorder.onEvent(event)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            analytics.trackException(
                "[AdFullscreenLoadCoordinator][trackAnalytics] ${adType.value} ${event::class.simpleName}",
                e
            )
        }
    }

    companion object {
        private fun isAdAllowed(u: AdFullscreenLoadCoordinator): Boolean {
            val isSmartUser = u.smartUser.state.value
            // Example: a smart user with Interstitial gets suppression unless iir_premium is one;
            // Rewarded is never suppressed here.
            val suppressInterstitials = if (u.adType == AdType.Interstitial && isSmartUser) {
                FlagUtils.isOne(RemoteConfig.current.ads_settings.iir_premium).not()
            } else {
                false
            }
            return !suppressInterstitials
        }

        private fun getPriceValue(adInfo: AdInfo): Double {
            // Raw effective CPM, with no coefficient applied.
            return with(AdJsonMapper) { adInfo.payload.effectiveCpm() }
        }

        private fun getPostBidCoefficient(loader: AdFullscreenLoadCoordinator, adInfo: AdInfo): Double? {
            val networkConfig = RemoteConfig.current.ads_settings.networkSettings.orEmpty()
                .firstOrNull {
                    it.isEnabledFor(adInfo.payload.networkName, adInfo.payload.network, loader.adType)
                }
            // Null when no network matches or it has no post-bid CPM coefficient.
            return networkConfig?.postBidCpmCoefficient?.toDouble()
        }
    }
}
