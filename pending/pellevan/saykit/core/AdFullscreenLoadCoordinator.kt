package pellevan.saykit.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Coordinates load requests and load state for one fullscreen ad type; the type is fixed per
 * instance.
 */
internal class AdFullscreenLoadCoordinator(
    val adType: AdType,
    private val provider: AppServiceLocator,
): LoaderStore, AppServices by provider {

    /**
     * An unlimited buffer means sends never suspend; receiveAsFlow delivers each key to only one
     * collector.
     */
    private val loadChannel = Channel<AdRequestKey>(Channel.UNLIMITED)

    private val pendingStates = mutableMapOf<AdRequestKey, AdLoadState>()
    private var pendingKeys: Set<AdRequestKey> = emptySet()
    private var loadJob: Deferred<Unit>? = null
    private var callDepth = 0

    private val analyticsChannel = Channel<TrackableAttemptResult>(Channel.UNLIMITED)
    private val stateRecorder = StateRecorder(adType, coordinatorLogger = CoordinatorLogger(this), access = provider)

    private val coordinator = Coordinator(
        queue = WaterfallQueue(adType, emptyMap(), provider.waterfallSettings),
        scope = provider.scope,
        currentDuration = provider.currentDuration,
        isAdAllowed = { isAdAllowed(this) },
        getBidFloor = { getBidFloor(this, it) },
        listener = CoordinatorListenerImpl(this)
    )

    private val refreshTracker = RefreshTracker(
        adType = adType,
        currentDuration = provider.currentDuration,
        retryPolicy = provider.retryPolicy,
        listener = RefreshTrackerListener(coordinator)
    )

    val loadFlow: Flow<AdRequestKey> = loadChannel.receiveAsFlow()
    val analyticsFlow: Flow<TrackableAttemptResult> = analyticsChannel.receiveAsFlow()

    suspend fun syncLoadState() {
        stateRecorder.loadStart = currentDuration.value
        // Nested calls raise the depth, so only the outermost call publishes the pending states
        // below.
        callDepth++

        try {
            fetchIfNeeded()
        } finally {
            // Decremented in finally so a failed or cancelled fetch cannot leave the depth raised.
            // Otherwise publishing would never run, and onAdRequested would keep answering
            // JoinedRunningFetch.
            callDepth--
        }

        // Only the outermost call hands the collected states over to the coordinator
        if (callDepth > 0) return

        for ((key, state) in pendingStates) {
            coordinator.queue.loadStates[key] = state
        }
        coordinator.reevaluateIfStarted()
    }

    fun createLoadRequests(): List<AdLoadAttempt> {
        return coordinator.selectReadyTokens(::getScaledPrice).map { candidate ->
            val info = candidate.token.adInfo
            val networkConfig = remoteSettings.current().networks
                .firstOrNull { it.matches(info.ad.networkName, info.ad.adUnitId(), adType) }
            AdLoadAttempt(
                adInfo = info,
                networkConfig = networkConfig,
                priceThreshold = networkConfig?.priceThreshold(),
            )
        }
    }

    /**
     * Ranks by raw effective CPM without the network multiplier used in createLoadRequests.
     * Returns null when no token is ready.
     */
    fun selectBestCandidate(): RewardedAttempt? {
        val result = coordinator.selectReadyTokens { getPriceValue(it) }
        val networkConfigOf = { info: AdInfo ->
            remoteSettings.current().networks
                .firstOrNull { it.matches(info.ad.networkName, info.ad.adUnitId(), adType) }
        }
        val best = result.firstOrNull() ?: return null
        val attempt = AdLoadAttempt(
            adInfo = best.token.adInfo,
            candidates = CandidateMapper.toCandidates(result),
            priceThreshold = networkConfigOf(best.token.adInfo)?.priceThreshold(),
        )
        return RewardedAttempt(winner = best.token, attempt = attempt, net = best.net)
    }

    private fun getScaledPrice(of: AdInfo): Double {
        val effectiveCpm = AdJsonMapper.getEffectiveCpm(of.ad)
        val networkConfig = remoteSettings.current().networks
            .firstOrNull { it.matches(of.ad.networkName, of.ad.adUnitId(), adType) }
        // With no matching network the multiplier is 1, so the raw CPM is used. Example: CPM 2.0
        // with multiplier 1.5 gives 3.0.
        val multiplier = networkConfig?.priceMultiplier() ?: 1f
        return effectiveCpm * multiplier
    }

    suspend fun fetchIfNeeded() {
        // Callers share a fetch that is already running by awaiting the same job, so no second
        // fetch starts.
        if (loadJob != null) { loadJob?.await(); return }

        // Only the first pending state starts a fetch. A missing fetchSettings or placementId
        // skips fetching entirely.
        for (state in pendingStates.values) {
            if (state.isPending()) {
                val config = remoteSettings.current()
                if (config.fetchSettings == null) return

                val placementId = when (adType) {
                    AdType.Interstitial -> config.interstitial
                    AdType.Rewarded -> config.rewarded
                }.placementId ?: return

                loadJob = scope.async { fetchAd(placementId) }
                loadJob?.await()
                return
            }
        }
    }

    private suspend fun fetchAd(placementId: String) {
    }

    fun hasReadyAd(): Boolean {
        val slots = coordinator.loaderSlots
        return slots.slots.any { slot ->
            val loader = slots.loaders[slot.index]
            // A slot counts only if its loader exists, is in ReadyState for that same slot index
            // and also reports ready itself.
            loader != null && loader.state == ReadyState(slot.index) && loader.isReady()
        }
    }

    suspend fun awaitReady() {
        // Suspends until an emission of the smart-user state finds the ad allowed.
        smartUser.state.first { isAdAllowed(this) }
    }

    suspend fun onAdRequested(key: AdRequestKey): AdRequestDecision {
        if (coordinator.session != null) {
            fetchIfNeeded()
        }

        // The stored state is copied into the queue before the decision is made, so the decision
        // sees it.
        val existingState = pendingStates[key]
        if (existingState != null) {
            coordinator.queue.loadStates[key] = existingState
        }

        val coord = coordinator
        // While a sync is in progress and no fetch is running, the sync takes care of the request
        if (coord.session == null && callDepth > 0) {
            return AdRequestDecision.JoinedRunningFetch
        }

        val items = coord.placementOrder.mapNotNull { coord.entries[it] }
        val matching = items
            .filter { it.skipped.not() }
            .filter { it.config.requestKey() == key }

        val sess = coord.session
        if (sess == null) {
            if (!coord.started) {
                return AdRequestDecision.NeedsFetch
            }
            if (matching.isEmpty()) {
                return AdRequestDecision.NothingToLoad
            }
            val anyNeedsFetch = matching.any { it.needsFetch }
            return if (anyNeedsFetch) AdRequestDecision.NeedsFetch else AdRequestDecision.NothingToLoad
        }

        val toQuery = matching.filter { it.needsFetch }
        for (item in toQuery) {
            val retryId = item.config.loaderId()
            // Only NotLoaded becomes Pending; other statuses are left unchanged.
            if (sess.states[retryId] == AdLoadStatus.NotLoaded) {
                sess.states[retryId] = AdLoadStatus.Pending
            }
            val mediationId = item.config.tier()
            // sortedKeys stays ascending and free of duplicates.
            if (sess.sortedKeys.contains(mediationId)) continue
            if (sess.sortedKeys.isNotEmpty()) {
                val currentResolved = sess.sortedKeys.getOrNull(sess.pendingIndex) ?: Int.MAX_VALUE
                // Inserting a lower tier shifts pendingIndex so it keeps pointing at the same
                // tier. Example: [1,3,5] with index 1 (tier 3) plus 2 gives [1,2,3,5] with index
                // 2. Past the end, Int.MAX_VALUE keeps the index past the end.
                if (mediationId < currentResolved) {
                    sess.pendingIndex++
                }
            }
            sess.sortedKeys.add(mediationId)
            sess.sortedKeys.sort()
        }
        coord.endSession()
        return AdRequestDecision.JoinedRunningFetch
    }

    fun trackAnalytics(tracker: TrackableAttemptResult) {
        try {
            stateRecorder.record(tracker)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            analytics.trackException(
                "[AdFullscreenLoadCoordinator][trackAnalytics] ${adType.value} ${tracker::class.simpleName}",
                e
            )
        }
    }

    companion object {
        private fun isAdAllowed(u: AdFullscreenLoadCoordinator): Boolean {
            val isSmartUser = u.smartUser.state.value
            // Only interstitials for smart users are suppressed, unless iir_premium is set to one;
            // rewarded ads are always allowed.
            val suppressInterstitials = if (u.adType == AdType.Interstitial && isSmartUser) {
                FlagUtils.isOne(u.remoteConfig.config.ads_settings.iir_premium).not()
            } else {
                false
            }
            return !suppressInterstitials
        }

        private fun getPriceValue(of: AdInfo): Double {
            return AdJsonMapper.getEffectiveCpm(of.ad)
        }

        private fun getBidFloor(u: AdFullscreenLoadCoordinator, of: AdInfo): Double? {
            val networkConfig = u.remoteSettings.current().networks
                .firstOrNull {
                    it.matches(of.ad.networkName, of.ad.adUnitId(), u.adType)
                }
            // Null when no network matches or it has no bid floor.
            return networkConfig?.bidFloor()?.toDouble()
        }
    }
}
