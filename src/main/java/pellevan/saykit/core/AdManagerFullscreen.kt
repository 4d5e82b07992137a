/*
 * Runs the show flow for fullscreen interstitial and rewarded ads: it answers availability
 * queries, picks a loaded ad, launches the show, and handles the impression, revenue, failure and
 * close events that follow. The show methods (showInterstitial, checkRewardedAvailability2,
 * showReplacement) write per-show state into the mutable fields: placement, callback, start time,
 * replacement mode and the candidate maps. The event handlers later read that state, report it and
 * clear it. A rewarded request can be served by an interstitial in replacement mode; the
 * interstitial close and failure handlers then report to the rewarded callback. A display failure
 * that is not terminal may retry through the same show methods, and otherwise the caller's
 * callback is invoked once and cleared before the next ad is preloaded.
 */
package pellevan.saykit.core

import android.os.Bundle

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlin.math.roundToLong
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import pellevan.saykit.SayKitAdDisplayedData
import pellevan.saykit.SayKitAdRevenuePaidData
import pellevan.saykit.SayKitAdShownData
import pellevan.saykit.SayKitInterstitialClosedCallback
import pellevan.saykit.SayKitRewardedClosedCallback
import pellevan.shared.util.isEmpty

/**
 * Unqualified service calls such as events(), scope(), premium() or placementRules() are delegated
 * to the given container. adProvider is the exception: it is defined at the end of this class and
 * picks between the two providers.
 */
class AdManagerFullscreen(
    val services: SdkContainer
) : FullscreenAdController, SdkServices by services {

    /**
     * Holds the ignoreLimits flag of the last rewarded show request. It is written into rewarded
     * impression details and DisplayInfo, and cleared by resetRewardedState.
     */
    var skipReplacement: Boolean = false
    /**
     * Reset to zero when a rewarded show starts. On close it is reported as a rewarded_click
     * event, but only when it is above zero.
     */
    var rewardedClickCount: Int = 0
    var rewardedCallback: SayKitRewardedClosedCallback? = null
    var rewardedPlacement: String? = null
    /**
     * Set by checkRewardedAvailability2 from the replacement policy decision and added to rewarded
     * details. resetRewardedState leaves it untouched, so it outlives the show.
     */
    var rewardedReplaceReason: ReplaceReason? = null
    /**
     * Time of the last rewarded or interstitial close. replacementPolicy().decide receives it when
     * choosing between rewarded, replacement and skip.
     */
    var lastClosedAt: Duration? = null
    /**
     * Non-null from the start of a show until its close or failure handler clears it.
     * checkAdOverlap reads it to report overlapping shows.
     */
    var currentAd: ShowingAd? = null
    var interstitialClickCount: Int = 0
    /**
     * Free memory captured when an interstitial show starts, and again on close or failure.
     * onInterstitialImpression subtracts the current reading from it.
     */
    var freeMemoryAtShow: Int = 0
    /**
     * Roll values captured at the last interstitial impression. Later tag, failure and close
     * details reuse them until the next impression overwrites them.
     */
    var interstitialRolls: List<Int>? = null
    var interstitialCallback: SayKitInterstitialClosedCallback? = null
    var interstitialPlacement: String? = null
    var interstitialWatched: Boolean = false
    /**
     * True while an interstitial is shown in place of a rewarded ad. showReplacement sets it and
     * showInterstitial clears it; the close and failure handlers leave it as it is.
     */
    var replacementMode = false
    /**
     * Cleared when a replacement starts. checkRewardReceived sets it on a timed-out close and
     * consumes it in the same call, so at most one reward is reported per pending flag.
     */
    var rewardPending = false
    var interstitialReplaceReason: ReplaceReason? = null
    /**
     * Guards against logging a reward twice for one show. It is set on close when the watch time
     * elapsed, and reset at the next show start and by resetRewardedState.
     */
    var rewardGranted: Boolean = false
    /**
     * Set at rewarded close before the reward is logged, so logRewardReceived reports param2 = 1
     * for a reward granted at close. It is reset at each rewarded show start.
     */
    var closeRequested: Boolean = false
    var rewardedWatched: Boolean = false
    var rewardedCompleted: Boolean = false
    /**
     * Receives the onReplacement argument of checkRewardedAvailability2. It is dropped on close
     * when a reward was granted.
     */
    var onRewardedShown: (() -> Unit)? = null
    var impressionToken: Pair<AdType, Int>? = null

    /**
     * Candidates of the current interstitial show, keyed by ad unit id. The impression, paid and
     * close handlers look them up for details, and the map is cleared on close or failure.
     */
    val interstitialAds = mutableMapOf<String, AdCandidate>()
    /**
     * Same as interstitialAds for rewarded shows. It is cleared by resetRewardedState.
     */
    val rewardedAds = mutableMapOf<String, AdCandidate>()

    val ads: MutableMap<String, MutableList<AdCandidate>> = mutableMapOf()

    /**
     * Start time of a non-replacement interstitial show. showInterstitial uses it for its
     * cooldown, and onInterstitialClosed uses it for the shown duration.
     */
    var interstitialStartedAt: Duration = Duration.ZERO
    /**
     * Delay of the last interstitial request. The display-failure retry passes it back into
     * showInterstitial.
     */
    var interstitialDelay: Duration = Duration.ZERO
    /**
     * These flows are created without replay or buffer, so each emit suspends until every current
     * subscriber has taken the value. With no subscribers, emit returns at once.
     */
    val interstitialDisplayed = MutableSharedFlow<SayKitAdDisplayedData>()
    val interstitialPaid = MutableSharedFlow<SayKitAdRevenuePaidData>()
    val interstitialClosed = MutableSharedFlow<SayKitAdShownData>()
    /**
     * Last offer time per placement, used by onRewardedOffer to throttle repeated offers.
     */
    val rewardedOfferTimes = mutableMapOf<String, Duration>()
    /**
     * Start time of a rewarded show, or of a replacement interstitial. It drives the rewarded and
     * replacement cooldown and the shown duration on close; the failure paths set it back to zero.
     */
    var rewardedStartedAt: Duration = Duration.ZERO
    val rewardedDisplayed = MutableSharedFlow<SayKitAdDisplayedData>()
    val rewardedPaid = MutableSharedFlow<SayKitAdRevenuePaidData>()
    val rewardedClosed = MutableSharedFlow<SayKitAdShownData>()

    /**
     * Answers whether a rewarded ad could be offered, without showing one. It checks the debug
     * menu switch and the placement rules in Availability mode. With isRewardedShow it reports
     * only the loaded-ad status; otherwise the replacement policy decision can override that
     * status.
     */
    fun checkRewardedAvailability(placement: String?, isRewardedShow: Boolean): RewardedAvailability {
        if (!container.debugMenu().state().value.isRewardedEnabled) return RewardedUnavailable
        // Placement names are normalised the same way in every method. Null becomes
        // "ad_rewarded_null", a trimmed value that isEmpty accepts becomes "ad_rewarded_empty",
        // and " level_end " becomes "level_end".
        val placementKey = if (placement == null) {
            "ad_rewarded_null"
        } else {
            placement.trim().let { if (isEmpty(it)) "ad_rewarded_empty" else it }
        }
        // Only a rejection matters here; allowed and rolled decisions both continue to the ad
        // checks.
        val decision = placementRules().evaluateRewarded(placementKey, true, Duration.ZERO, CheckMode.Availability, false)
        if (decision is PlacementRejected) return RewardedUnavailable

        if (isRewardedShow) return getRewardedStatus()

        // A planned replacement or a reasoned rewarded show counts as available even when no
        // rewarded ad is loaded. A skip carries the policy's reason, and any other decision falls
        // back to the loaded-ad status.
        return when (val status = replacementPolicy().decide(lastClosedAt)) {
            is ReplaceWithInterstitial, is ShowRewardedWithReason -> RewardedAvailable
            is SkipRewarded -> RewardedSkipped(status.reason)
            else -> getRewardedStatus()
        }
    }

    /**
     * Clears per-show rewarded state and resets the policy's replacementCount to zero. It does not
     * touch rewardedCallback, rewardedReplaceReason, rewardedStartedAt, closeRequested or
     * rewardedCompleted; callers clear the callback themselves.
     */
    fun resetRewardedState() {
        replacementPolicy().replacementCount = 0
        rewardedClickCount = 0
        rewardedPlacement = null
        rewardGranted = false
        rewardedWatched = false
        skipReplacement = false
        currentAd = null
        rewardedAds.clear()
    }

    /**
     * A loaded ad that passes its delay, or an available fallback ad, gives RewardedAvailable. The
     * fallback check wins over TooSoon, so TooSoon is returned only when the queue holds ads, none
     * has waited long enough, and no fallback exists.
     */
    fun getRewardedStatus(): RewardedAvailability {
        val availableAd = findAvailableAd(AdType.Rewarded, false)
        return when {
            availableAd is AdLookupFound || fallbackAds().isAvailable(AdType.Rewarded) -> RewardedAvailable
            availableAd == AdLookupTooSoon -> RewardedTooSoon
            else -> RewardedUnavailable
        }
    }

    /**
     * Handles a rewarded ad that could not be displayed. Either a retry with another ad unit takes
     * over and keeps the caller's callback alive, or the failure is reported and the callback
     * receives false.
     */
    fun onRewardedDisplayFailed(error: ShowError, ad: AdRecord, errorInfo: ShowErrorInfo, displayId: Long) {
        watchTimer().cancel(AdType.Rewarded)
        // Placement and candidate are read before resetRewardedState, which nulls
        // rewardedPlacement and clears rewardedAds.
        val placement = rewardedPlacement
        val candidate = rewardedAds[ad.data.getAdUnitId()]
        resetRewardedState()
        // Zeroing the start time lets the retry below pass the show cooldown check in
        // checkRewardedAvailability2.
        rewardedStartedAt = Duration.ZERO
        // Stops the foreground timer without reading its accumulated time, because a failed show
        // has no foreground duration to report.
        val timer = foregroundTimer()
        timer.job?.cancel()
        timer.job = null
        timer.resumedAt = Duration.ZERO
        timer.accumulated = Duration.ZERO
        timer.isRunning = false
        // Terminal and cancelled errors skip the retry. The retry passes rewardedCallback along as
        // its single-show callback; when it returns false, the code falls through to the failure
        // reporting below.
        if (!error.isTerminal() && error !is ShowErrorCancelled) {
            // Retry with another ad unit when the config allows it
            if (isFlagOn(RemoteConfigStore.config.ads_settings.cross_ad_unit_ad_enabled) &&
                checkRewardedAvailability2(placement, true, false, rewardedCallback, null)
            ) {
                return
            }
        }
        events().track(
            "rewarded_failed",
            extra = showErrorText(error, errorInfo),
            extra2 = ad.toDetailsJson(candidate = candidate, replaceReason = rewardedReplaceReason).toString()
        )
        // The display listener and the monitor are told the show ended, so a later show is not
        // treated as overlapping.
        displayListener().onHidden(AdType.Rewarded)
        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.finish(AdType.Rewarded, "display_failed", displayId)
        }
        // The caller learns the show ended without reward, and the callback is dropped so a later
        // event cannot invoke it again.
        invokeRewardedCallback(false, rewardedCallback)
        rewardedCallback = null
        rewardedPreloader().loadNext()
    }

    /**
     * Returns false only when the check flag is on and free memory is positive and at or below
     * ads_free_memory_count. With a limit of 200, a reading of 150 fails and 250 passes. A reading
     * of zero or below always passes.
     */
    fun hasEnoughMemory(log: Boolean): Boolean {
        val runtime = RemoteConfigStore.config.runtime
        if (!isFlagOn(runtime.ads_free_memory_check_enabled)) {
            return true
        }
        val freeMemory = memory().freeMemory()
        if (freeMemory > 0 && freeMemory <= runtime.ads_free_memory_count) {
            if (log) {
                events().track("interstitial_memory_skip", param1 = freeMemory.toLong())
            }
            return false
        }
        return true
    }

    /**
     * Answers whether showInterstitial could show something now, without starting it. The checks
     * run in order: settings, premium or suppression, placement rules, memory, fallback, then the
     * loaded queue.
     */
    fun isInterstitialAvailable(placement: String?, delay: Duration): Boolean {
        if (interstitialSettings().settings.disableInterstitial) return false
        if (premium().isActive.value || adsSuppression().isEnabled.value) return false

        // Here the fallback is used only while the interstitial provider is not ready.
        // showInterstitial instead uses it when the lookup found no ad.
        val useFallback = fallbackAds().isAvailable(AdType.Interstitial) && !interstitialProvider().isReady()
        val placementKey = if (placement == null) {
            "ad_interstitial_null"
        } else {
            placement.trim().let { if (isEmpty(it)) "ad_interstitial_empty" else it }
        }
        // An allowed decision returns true at once and skips the memory and queue checks. Only a
        // rolled decision goes on to them.
        when (placementRules().evaluate(placementKey, delay, CheckMode.Availability, useFallback)) {
            is PlacementAllowed -> return true
            is PlacementRejected -> return false
            is PlacementRolled -> {}
        }
        // Passing true logs interstitial_memory_skip when memory is low.
        if (!hasEnoughMemory(true)) return false
        if (useFallback) return true

        // A found ad counts only while the interstitial lock is free. TooSoon also writes a skip
        // log with the seconds since the last show.
        return when (findAvailableAd(AdType.Interstitial, false)) {
            is AdLookupFound -> !interstitialLock().isLocked()
            AdLookupTooSoon -> {
                logSkippedAd(AdType.Interstitial, placementKey)
                false
            }
            AdLookupEmpty -> false
        }
    }

    /**
     * Handles the first display of a rewarded ad. It updates counters and show times, starts the
     * watch timer, records revenue, notifies listeners and emits rewardedDisplayed. Show counts
     * are read after onAdShown has run for this ad.
     */
    suspend fun onRewardedImpression(ad: AdImpression) {
        val adInfo = ad.ad
        val currentDuration = getCurrentDuration().value
        // Any real impression resets the fallback ad cooldown.
        fallbackAds().cooldown.reset()
        showCounters().onAdShown(AdType.Rewarded, adInfo.data.getNetworkName(), false)
        showingAdTracker().onShown(AdType.Rewarded, adInfo)

        // The other loaded rewarded ads, minus the one being shown, go into the impression
        // details.
        val otherAds = adProvider(AdType.Rewarded).loadedAds().map { it.ad }
            .filter { it.data.getAdUnitId() != adInfo.data.getAdUnitId() }

        val counters = showCounters()
        val rewardedShows = counters.rewardedShows.value
        val rewardedSessionShows = counters.rewardedSessionShows
        // Per-network show counts live in preferences under a key built from the ad type and the
        // normalised network name. A missing key reads as 0.
        val networkKey = CounterKey(AdType.Rewarded, normalizeNetworkName(adInfo.data.getNetworkName())).value()
        val networkShows = counters.services.preferences().getInt(networkKey, 0)
        val details = adInfo.toDetailsJson(
            candidate = rewardedAds[adInfo.data.getAdUnitId()],
            replaceReason = rewardedReplaceReason,
            otherAds = otherAds,
            totalShows = rewardedShows,
            sessionShows = rewardedSessionShows,
            networkShows = networkShows,
            skipReplacement = skipReplacement,
            loadInfo = ad.loadInfo,
            waterfallInfo = ad.waterfallInfo
        ).toString()

        // Cleared before the timer starts, so a flag left over from an earlier show cannot grant a
        // reward for this one.
        rewardedWatched = false
        runAfterWatchTime(adInfo, AdType.Rewarded, details) {
            rewardedWatched = true
        }
        events().track("rewarded_imp", extra = details, extra2 = rewardedPlacement)
        ltv().addRevenue(adRevenue(adInfo.data))
        impressionRevenue().onImpression(true, currentDuration, adRevenue(adInfo.data))

        val displayStatus = DisplayInfo(AdType.Rewarded, adInfo, null, rewardedSessionShows, networkShows, skipReplacement)
        displayListener().onDisplayed(displayStatus)

        // The rewarded show time is marked with no replaced type, unlike replacement
        // interstitials.
        showTimes().markShown(AdType.Rewarded, null)

        val lostTracker = lostTracker()
        lostTracker.services.logger().log("[AdInterstitialLostTracker][rewardedShown]")
        // The tracker always gets the log line. Tracking starts only when the disable flag is off.
        if (!isFlagOn(RemoteConfigStore.config.runtime.disable_interstitial_lost)) {
            lostTracker.isTracking = true
            lostTracker.shownAt = lostTracker.services.getCurrentDuration().value
        }

        // The monitor keeps this display so the close or failure handler can finish it with the
        // same display id.
        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.current = MonitoredDisplay(AdType.Rewarded, adInfo, ad.displayId)
        }
        // Revenue reported to analytics comes from adRevenue, and logFirebaseImpression drops
        // non-positive values.
        logFirebaseImpression(adInfo.data.platform(), adInfo.data.getAdUnitId(), adInfo.data.getNetworkName(), adInfo.data.format(), adRevenue(adInfo.data))
        rewardedDisplayed.emit(
            SayKitAdDisplayedData(adInfo.data.getAdUnitId(), adRevenue(adInfo.data), adInfo.data.getNetworkName(), adInfo.data.getCreativeId())
        )
        impressionListener().onImpression(AdType.Rewarded, details)
    }

    /**
     * Handles an interstitial, normal or replacement, that could not be displayed. It clears the
     * show state, may retry through the path that started the show, and otherwise reports the
     * failure to the matching callback.
     */
    fun onInterstitialDisplayFailed(error: ShowError, ad: AdRecord, errorInfo: ShowErrorInfo, displayId: Long) {
        watchTimer().cancel(AdType.Interstitial)
        val placement = interstitialPlacement
        val candidate = interstitialAds[ad.data.getAdUnitId()]
        interstitialClickCount = 0
        // Free memory is re-captured here, as on close.
        freeMemoryAtShow = memory().freeMemory()
        interstitialPlacement = null
        currentAd = null
        interstitialAds.clear()
        // In replacement mode the start time is held in rewardedStartedAt, otherwise in
        // interstitialStartedAt. Only that one is cleared so the retry is not blocked by the show
        // cooldown.
        if (replacementMode) {
            rewardedStartedAt = Duration.ZERO
        } else {
            interstitialStartedAt = Duration.ZERO
        }
        val timer = foregroundTimer()
        timer.job?.cancel()
        timer.job = null
        timer.resumedAt = Duration.ZERO
        timer.accumulated = Duration.ZERO
        timer.isRunning = false
        // In replacement mode the retry goes through the rewarded path with the rewarded callback,
        // which may pick a rewarded ad or another replacement. Otherwise it repeats
        // showInterstitial with the stored delay and interstitial callback, which clears
        // replacementMode.
        if (!error.isTerminal() && error !is ShowErrorCancelled) {
            // Retry with another ad unit when the config allows it
            if (isFlagOn(RemoteConfigStore.config.ads_settings.cross_ad_unit_ad_enabled) &&
                (if (replacementMode) {
                    checkRewardedAvailability2(placement, true, false, rewardedCallback, null)
                } else {
                    showInterstitial(placement, interstitialDelay, true, interstitialCallback)
                })
            ) {
                return
            }
        }
        // The premium mark in details requires both active premium and the iir_premium flag.
        val isPremium = premium().isActive.value && isFlagOn(RemoteConfigStore.config.ads_settings.iir_premium)
        val details = ad.toDetailsJson(
            candidate = candidate,
            isReplacement = replacementMode,
            replaceReason = interstitialReplaceReason,
            isPremium = isPremium,
            rolls = interstitialRolls
        ).toString()
        events().track("interstitial_failed", extra = showErrorText(error, errorInfo), extra2 = details)
        displayListener().onHidden(AdType.Interstitial)
        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.finish(AdType.Interstitial, "display_failed", displayId)
        }
        // The reference time for the reward timeout is the last show time of the type the user
        // asked for.
        val shownType = if (replacementMode) AdType.Rewarded else AdType.Interstitial
        val lastShown = showTimes().lastShownAt(shownType)
        // Passing closed = false never starts the timeout rule, so this returns true only if a
        // reward was already pending. It is false outside replacement mode.
        val rewarded = checkRewardReceived(details, lastShown ?: Duration.ZERO, false)
        // A replacement failure answers the rewarded caller, while a normal failure answers the
        // interstitial caller.
        if (replacementMode) {
            invokeRewardedCallback(rewarded, rewardedCallback)
            rewardedCallback = null
        } else {
            invokeInterstitialCallback(interstitialCallback)
            interstitialCallback = null
        }
        interstitialPreloader().loadNext()
    }

    /**
     * Looks up the ad to show for a type. showDelay is the whole seconds since the last show of
     * that type, or null if it was never shown. The returned ad is always the first usable queued
     * one; the delay test only decides between Found and TooSoon.
     */
    fun findAvailableAd(adType: AdType, isRetry: Boolean): AdLookup {
        val showDelay = showTimes().lastShownAt(adType)?.let { getTimeDiffer().getDiff(it).inWholeSeconds }
        val provider = adProvider(adType)
        // Only queue entries the provider still considers usable take part. An empty result gives
        // AdLookupEmpty.
        val candidates = provider.queue.select { provider.isUsable(it) }
        val settingsFor = { ad: AdRecord -> provider.networkSettingsFor(ad) }
        val first = candidates.firstOrNull() ?: return AdLookupEmpty

        // Each candidate's minimum gap comes from its network settings, with negative values
        // clamped to 0 and missing settings treated as 0. Example: 20 s since the last show, A
        // needs 30 s and B needs 10 s; B passes, so A is returned. If both need 30 s, the result
        // is TooSoon.
        val anyAllowed = candidates.any { queued ->
            val settings = settingsFor(queued.loaded.ad)
            showDelay == null || showDelay >= (settings?.minSecondsAfterLastAd()?.coerceAtLeast(0) ?: 0)
        }
        if (anyAllowed) {
            val settings = settingsFor(first.loaded.ad)
            val activeAd = first.loaded.ad
            val ranking = rankOf(candidates)
            // delayPassed is true only when the first ad's own minimum is positive and already
            // met. A minimum of 0, or no earlier show, leaves it false.
            var delayPassed = false
            if (showDelay != null) {
                val minSeconds = settings?.minSecondsAfterLastAd()?.coerceAtLeast(0) ?: 0
                if (minSeconds > 0 && showDelay >= minSeconds) {
                    delayPassed = true
                }
            }
            // The ranking covers the whole usable list, and the score comes from the first ad's
            // network settings.
            val candidate = AdCandidate(activeAd, ranking, settings, delayPassed, isRetry, settings?.score())
            return AdLookupFound(AdToShow(first.loaded, candidate, first.isPreloaded))
        }
        return AdLookupTooSoon
    }

    /**
     * Shows an interstitial in place of a rewarded ad. It returns true once the show coroutine is
     * launched, not once the ad is displayed; display problems arrive later through
     * onInterstitialDisplayFailed.
     */
    fun showReplacement(
        currentInterstitial: AdToShow,
        rewarded: AdToShow?,
        placement: String,
        replaceReason: ReplaceReason,
        isRetry: Boolean,
        callback: SayKitRewardedClosedCallback?
    ): Boolean {
        val rewardedCandidate = rewarded?.candidate
        logger().log(
            "[AdManagerFullscreen][showReplacement] interstitial=" + currentInterstitial.candidate +
                ", rewarded=" + rewardedCandidate + ", place=" + placement + ", replaceReason=" + replaceReason.id
        )
        // An open offerwall blocks the replacement and is reported as an sk_exception event.
        if (offerwall().isShowing) {
            events().track("sk_exception", extra = "Offerwall is showing", extra2 = "interstitial")
            return false
        }
        val now = getCurrentDuration().value
        // The replacement shares the rewarded cooldown. A new show is refused until more than
        // showCooldown has passed since rewardedStartedAt; exactly showCooldown is still refused.
        if (now - rewardedStartedAt <= FullscreenTimeouts.showCooldown) {
            return false
        }
        // Show state is written only after both checks pass, so a refused call leaves the previous
        // state untouched.
        interstitialClickCount = 0
        freeMemoryAtShow = memory().freeMemory()
        interstitialPlacement = placement
        // Replacement mode routes close and failure handling to the rewarded callback. The show
        // start is kept in rewardedStartedAt.
        replacementMode = true
        rewardPending = false
        interstitialReplaceReason = replaceReason
        // The caller's rewarded callback is replaced, and it gets its answer on interstitial close
        // or failure.
        rewardedCallback = callback
        // The shown interstitial is copied as not replaceable, with the caller's isRetry.
        val candidate = currentInterstitial.candidate.copy(isRetry = isRetry, replaceable = false)
        // The list holds at most one ad: the rewarded ad that would have been shown, if any.
        val rewardedList = listOfNotNull(rewarded?.candidate?.ad)
        currentAd = ShowingInterstitial(candidate.ad.data.getNetworkName())
        // Revenue is logged in units of 1/100000 and rounded. 0.0123 becomes 1230.
        val revenue = (adRevenue(candidate.ad.data) * 100000.0).roundToLong()
        var rewardedRevenue = 0L
        for (rewardedAd in rewardedList) {
            rewardedRevenue = (adRevenue(rewardedAd.data) * 100000.0).roundToLong() + rewardedRevenue
        }
        events().track(
            "sk_interstitial_reward",
            param1 = revenue,
            param2 = rewardedRevenue,
            param3 = replacementPolicy().replacementCount.toLong(),
            extra = adsToJsonArray(listOf(candidate.ad))?.toString(),
            extra2 = adsToJsonArray(rewardedList)?.toString()
        )
        val adToShow = AdToShow(currentInterstitial.loaded, candidate, currentInterstitial.isPreloaded)
        // The candidate is stored under its ad unit id so the impression, paid and close handlers
        // can find it. The start time goes to rewardedStartedAt, not interstitialStartedAt.
        candidate.let { shown ->
            interstitialAds[shown.ad.data.getAdUnitId()] = shown
            rewardedStartedAt = now
            foregroundTimer().start()
            logInterstitialTag(shown, placement, interstitialRolls, interstitialReplaceReason)
        }
        // The provider show runs in its own coroutine and its outcome is not awaited here.
        scope().launch {
            adProvider(AdType.Interstitial).show(adToShow, placement)
        }
        return true
    }

    /**
     * Arms a timer that marks the ad as watched once the network's watch time has passed. Networks
     * are scanned in settings order, and the first one that matches name and platform with a
     * positive time for this type wins. Example: a match with 0 followed by a match with 30 gives
     * 30 seconds.
     */
    fun runAfterWatchTime(ad: AdRecord, adType: AdType, details: String, onWatched: () -> Unit) {
        val settings = networkSettings().current()
        val data = ad.data
        var seconds: Int? = null
        for (network in settings.networks) {
            if (network.matches(data.getNetworkName(), data.platform())) {
                val value = when (adType) {
                    AdType.Interstitial -> network.interstitialWatchSeconds()
                    AdType.Rewarded -> network.rewardedWatchSeconds()
                }
                if (value != null && value > 0) {
                    seconds = value
                    break
                }
            }
        }
        // With no positive watch time, this type's watch timer is cancelled and onWatched never
        // runs. rewardedWatched or interstitialWatched then stays false for this show.
        val duration = seconds?.toDuration(DurationUnit.SECONDS)
        if (duration != null) {
            val timer = watchTimer()
            // When the delay ends, onWatched and the listener's onWatched are launched as separate
            // coroutines in scope(). They are started in that order, but neither waits for the
            // other.
            val onTimerElapsed = {
                scope().launch { impressionListener().onWatched(adType, details) }
                Unit
            }
            val onElapsed = {
                scope().launch { onWatched() }
                Unit
            }
            // The job is kept per ad type so the close and failure handlers can cancel it before
            // the time is up. A new job replaces the stored entry.
            timer.jobs[adType] = timer.services.mainScope().launch {
                delay(duration)
                onElapsed()
                onTimerElapsed()
            }
            return
        }
        watchTimer().cancel(adType)
    }

    /**
     * Sends an ad_impression analytics event, skipped when the disable flag is on or revenue is
     * zero or below. Value and currency are always set; the four descriptive fields are added only
     * when the full-data flag is on.
     */
    fun logFirebaseImpression(platform: AdPlatform, adUnitId: String, networkName: String, format: String, revenue: Double) {
        val runtime = RemoteConfigStore.config.runtime
        if (isFlagOn(runtime.disable_firebase_ad_impression) || revenue <= 0.0) {
            return
        }
        val bundle = Bundle()
        bundle.putDouble("value", revenue)
        bundle.putString("currency", "USD")
        // The mapping covers both AdPlatform values, so the when needs no else.
        val adPlatform = when (platform) {
            AdPlatform.AppLovin -> "appLovin"
            AdPlatform.Admob -> "admob"
        }
        if (isFlagOn(runtime.firebase_ad_impression_full_data)) {
            bundle.putString("ad_format", format)
            bundle.putString("ad_platform", adPlatform)
            bundle.putString("ad_source", networkName)
            bundle.putString("ad_unit_name", adUnitId)
        }
        firebase().analytics.logEvent("ad_impression", bundle)
    }

    /**
     * Only reports an overlap: when an ad is already showing and the check is not disabled, it
     * logs sk_error with the showing ad's label. Callers continue with their show either way.
     */
    fun checkAdOverlap(adType: String) {
        if (!isFlagOn(RemoteConfigStore.config.runtime.disable_ad_overlap_check)) {
            val showing = currentAd
            if (showing != null) {
                events().track("sk_error", extra = showing.label() + " ad is showing now", extra2 = adType)
                return
            }
        }
    }

    /**
     * Logs a skip for an ad that exists but waited too little. The seconds since the last show are
     * 0 when the type was never shown. The loaded ads are serialised as a JSON list, or null when
     * none are loaded.
     */
    fun logSkippedAd(adType: AdType, placement: String) {
        val lastShown = showTimes().lastShownAt(adType)
        val secondsSinceLast = if (lastShown != null) {
            getTimeDiffer().getDiff(lastShown).inWholeSeconds
        } else {
            0L
        }
        var adsJson: String? = null
        val loaded = describeLoadedAds(adType, null, false).takeIf { it.isNotEmpty() }
        if (loaded != null) {
            val type = object : TypeToken<List<AdDescription>>() {}.type
            adsJson = SdkGlobals.gson.value.toJsonTree(loaded, type).toString()
        }
        // The placement is passed both as the skip's placement and as its fourth argument, and the
        // event name is "sk_" plus the type id plus "_skipped".
        skipLogger().logSkip(placement, "sk_" + adType.id + "_skipped", secondsSinceLast, placement, adsJson)
    }

    /**
     * Logs that a rewarded offer was presented, with its availability code, provider readiness and
     * whether a replacement is planned.
     */
    fun onRewardedOffer(placement: String, extra: String?, throttle: Boolean) {
        val now = getCurrentDuration().value
        val lastOffer = rewardedOfferTimes[placement]
        // With throttle on, an offer for the same placement within offerInterval of the last
        // recorded one is dropped, and the stored time is not updated. With throttle off, every
        // call is logged.
        if (throttle && lastOffer != null && now - lastOffer < FullscreenTimeouts.offerInterval) {
            return
        }
        rewardedOfferTimes[placement] = now
        val availability = checkRewardedAvailability(placement, false).code()
        // The policy is asked again here, apart from the call inside checkRewardedAvailability, to
        // get the replacement flag.
        val isReplacement = replacementPolicy().decide(lastClosedAt) is ReplaceWithInterstitial
        events().track(
            "rewarded_offer",
            param1 = availability,
            param2 = if (rewardedProvider().isReady()) 1L else 0L,
            param3 = if (isReplacement) 1L else 0L,
            extra = placement,
            extra2 = extra
        )
    }

    /**
     * Tries to start an interstitial show. It returns true when a fallback or queued ad was
     * launched. Premium or suppression returns false without logging, and every other refusal
     * returns false after the logging shown below.
     */
    fun showInterstitial(placement: String?, delay: Duration, isRetry: Boolean, singleShowCallback: SayKitInterstitialClosedCallback?): Boolean {
        // The overlap report runs before the disable check, so it is logged even when
        // interstitials are off.
        checkAdOverlap("Interstitial")
        if (interstitialSettings().settings.disableInterstitial) return false
        var shown = false
        if (!premium().isActive.value && !adsSuppression().isEnabled.value) {
            val lookup = findAvailableAd(AdType.Interstitial, isRetry)
            // When the lookup found nothing, both the ad and the candidate list are null. The
            // candidate list feeds only the placement logs.
            val adToShow = (lookup as? AdLookupFound)?.ad
            val candidates = (lookup as? AdLookupFound)?.let { listOf(it.ad.candidate) }
            val placementKey = if (placement == null) {
                "ad_interstitial_null"
            } else {
                placement.trim().let { if (isEmpty(it)) "ad_interstitial_empty" else it }
            }
            // Here the fallback counts only when the lookup returned no ad, regardless of provider
            // readiness.
            val useFallback = fallbackAds().isAvailable(AdType.Interstitial) && adToShow == null
            val decision = placementRules().evaluate(placementKey, delay, CheckMode.Show, useFallback)
            if (decision is PlacementRejected) {
                // Only Disabled and Probability rejections write a "skip" placement log; Delay is
                // rejected silently.
                if (decision.reason == PlacementSkipReason.Disabled || decision.reason == PlacementSkipReason.Probability) {
                    logPlacement(PlacementResult.SkipByPlacement, placementKey, decision.reason, decision.probability, candidates, "skip")
                }
                return false
            }
            // The probability is non-null only for a rolled decision. The memory and no_fill
            // placement logs are written only in that case.
            val probability = (decision as? PlacementRolled)?.probability
            if (!hasEnoughMemory(true)) {
                if (probability != null) {
                    logPlacement(PlacementResult.NotShown, placementKey, null, probability, candidates, "memory")
                }
                return false
            }
            // With no queued ad and no fallback, the log depends on the lookup. TooSoon writes a
            // skip with seconds. A rolled decision writes no_fill. Anything else writes
            // interstitial_not_loaded.
            if (adToShow == null && !fallbackAds().isAvailable(AdType.Interstitial)) {
                if (lookup == AdLookupTooSoon) {
                    logSkippedAd(AdType.Interstitial, placementKey)
                } else if (probability != null) {
                    logPlacement(PlacementResult.NotShown, placementKey, null, probability, null, "no_fill")
                } else {
                    skipLogger().logSkip(placement = placementKey, event = "interstitial_not_loaded", adsJson = null)
                }
                return false
            }
            if (offerwall().isShowing) {
                events().track("sk_exception", extra = "Offerwall is showing", extra2 = "interstitial")
                return false
            }
            // The interstitial cooldown uses interstitialStartedAt only. A replacement started by
            // showReplacement updates rewardedStartedAt and does not count against it.
            if (getCurrentDuration().value - interstitialStartedAt <= FullscreenTimeouts.showCooldown) {
                return false
            }
            if (interstitialLock().isLocked()) return false

            // State is assigned only after every check passed. replacementMode is cleared so close
            // and failure answer the interstitial callback.
            interstitialCallback = singleShowCallback
            interstitialClickCount = 0
            freeMemoryAtShow = memory().freeMemory()
            interstitialPlacement = placementKey
            interstitialDelay = delay
            replacementMode = false
            interstitialReplaceReason = null
            // The fallback path neither starts the foreground timer nor stores a candidate in
            // interstitialAds. It still sets the start time and logs the tag.
            if (adToShow == null) {
                val candidate = AdCandidate(fallbackAds().ad)
                currentAd = ShowingFallback()
                logPlacement(PlacementResult.Shown, placementKey, null, probability, listOf(candidate), null)
                interstitialStartedAt = getCurrentDuration().value
                logInterstitialTag(candidate, placementKey, interstitialRolls, null)
                scope().launch {
                    fallbackAds().show(AdType.Interstitial, placementKey)
                }
                return true
            }
            // shown is set before the launch, so true means the show was requested, not that it
            // displayed.
            shown = true
            currentAd = ShowingInterstitial(adToShow.candidate.ad.data.getNetworkName())
            logPlacement(PlacementResult.Shown, placementKey, null, probability, candidates, null)
            adToShow.candidate.let { candidate ->
                interstitialAds[candidate.ad.data.getAdUnitId()] = candidate
                interstitialStartedAt = getCurrentDuration().value
                foregroundTimer().start()
                logInterstitialTag(candidate, placementKey, interstitialRolls, null)
            }
            scope().launch {
                adProvider(AdType.Interstitial).show(adToShow, placementKey)
            }
        }
        return shown
    }

    /**
     * Logs interstitial_tag for a show start. Passing a replace reason marks the tag as a
     * replacement. For a replacement, all_ads also lists loaded rewarded ads and marks the best
     * ones. The shown ad unit is always excluded from all_ads.
     */
    fun logInterstitialTag(candidate: AdCandidate, placement: String, rolls: List<Int>?, replaceReason: ReplaceReason?) {
        val isReplacement = replaceReason != null
        val json = candidate.toTagJson(isReplacement = isReplacement, replaceReason = replaceReason, rolls = rolls)
        val allAds = allAdsJson(candidate.ad.data.getAdUnitId(), true, isReplacement, isReplacement)
        if (allAds != null) {
            json.add("all_ads", allAds)
        }
        events().track("interstitial_tag", extra = placement, extra2 = json.toString())
    }

    /**
     * Handles the first display of an interstitial, normal or replacement. It records counters,
     * rolls, memory use and revenue, starts the watch timer, notifies listeners and emits
     * interstitialDisplayed.
     */
    suspend fun onInterstitialImpression(ad: AdImpression) {
        val adInfo = ad.ad
        fallbackAds().cooldown.reset()
        showCounters().onAdShown(AdType.Interstitial, adInfo.data.getNetworkName(), replacementMode)
        showingAdTracker().onShown(AdType.Interstitial, adInfo)
        val currentDuration = getCurrentDuration().value

        val lastRolls = placementRules().lastRolls
        // Rolls are null when all four values are null. Otherwise the non-null ones are kept in
        // the order probability, roll, threshold, limit. Example: probability 40, roll 25 and the
        // others null gives [40, 25]. A position in the list therefore does not fix which value it
        // holds.
        val rollValues = if (lastRolls.probability == null && lastRolls.limit == null && lastRolls.roll == null && lastRolls.threshold == null) {
            null
        } else {
            listOfNotNull(lastRolls.probability, lastRolls.roll, lastRolls.threshold, lastRolls.limit)
        }
        // freeMemoryAtShow holds free memory captured when the show started. This is how much free
        // memory dropped since then, and it is negative if memory grew.
        val memoryUsedSinceShow = freeMemoryAtShow - memory().freeMemory()

        val otherAds = adProvider(AdType.Interstitial).loadedAds().map { it.ad }
            .filter { it.data.getAdUnitId() != adInfo.data.getAdUnitId() }

        // Stored so the tag, failure and close details of later shows reuse these rolls.
        interstitialRolls = rollValues
        // A replacement impression marks the interstitial time with Rewarded as the replaced type.
        val replacedType = if (replacementMode) AdType.Rewarded else null
        showTimes().markShown(AdType.Interstitial, replacedType)

        val counters = showCounters()
        val interstitialShows = counters.interstitialShows.value
        val interstitialSessionShows = counters.interstitialSessionShows
        val networkKey = CounterKey(AdType.Interstitial, normalizeNetworkName(adInfo.data.getNetworkName())).value()
        val networkShows = counters.services.preferences().getInt(networkKey, 0)
        // Premium is marked only when premium is active and the iir_premium flag is on.
        val isPremium = premium().isActive.value && isFlagOn(RemoteConfigStore.config.ads_settings.iir_premium)
        val details = adInfo.toDetailsJson(
            candidate = interstitialAds[adInfo.data.getAdUnitId()],
            isReplacement = replacementMode,
            replaceReason = interstitialReplaceReason,
            isPremium = isPremium,
            rolls = rollValues,
            otherAds = otherAds,
            totalShows = interstitialShows,
            sessionShows = interstitialSessionShows,
            networkShows = networkShows,
            replacementShows = counters.replacementShows.value,
            replacementSessionShows = counters.replacementSessionShows,
            loadInfo = ad.loadInfo,
            waterfallInfo = ad.waterfallInfo
        ).toString()

        // Cleared before the timer starts, so an earlier show's flag does not reach this close.
        interstitialWatched = false
        runAfterWatchTime(adInfo, AdType.Interstitial, details) {
            interstitialWatched = true
        }
        // param3 is free memory at show start minus free memory now. 500 then 420 gives 80.
        events().track("interstitial_imp", param3 = memoryUsedSinceShow.toLong(), extra = details, extra2 = interstitialPlacement)
        ltv().addRevenue(adRevenue(adInfo.data))
        impressionRevenue().onImpression(false, currentDuration, adRevenue(adInfo.data))

        // Interstitial DisplayInfo carries the replace reason id, null for normal shows, and
        // always false for skipReplacement.
        val displayStatus = DisplayInfo(AdType.Interstitial, adInfo, interstitialReplaceReason?.id, interstitialSessionShows, networkShows, false)
        displayListener().onDisplayed(displayStatus)

        val lostTracker = lostTracker()
        lostTracker.services.logger().log("[AdInterstitialLostTracker][interstitialShown]")
        // interstitialShown is set regardless of the flag; only the timed tracking depends on it.
        lostTracker.interstitialShown = true
        if (!isFlagOn(RemoteConfigStore.config.runtime.disable_interstitial_lost)) {
            lostTracker.isTracking = true
            lostTracker.shownAt = lostTracker.services.getCurrentDuration().value
        }

        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.current = MonitoredDisplay(AdType.Interstitial, adInfo, ad.displayId)
        }
        logFirebaseImpression(adInfo.data.platform(), adInfo.data.getAdUnitId(), adInfo.data.getNetworkName(), adInfo.data.format(), adRevenue(adInfo.data))
        interstitialDisplayed.emit(
            SayKitAdDisplayedData(adInfo.data.getAdUnitId(), adRevenue(adInfo.data), adInfo.data.getNetworkName(), adInfo.data.getCreativeId())
        )
        impressionListener().onImpression(AdType.Interstitial, details)
    }

    /**
     * Emits the paid event for a rewarded ad and logs it. The emitted value uses adRevenue of the
     * ad data, not the revenue argument. Both are logged scaled by 100000, so 0.004 becomes 400.
     */
    suspend fun onRewardedPaid(ad: AdRecord, revenue: Double) {
        rewardedPaid.emit(SayKitAdRevenuePaidData(ad.data.getAdUnitId(), adRevenue(ad.data), ad.data.getNetworkPlacement()))

        val candidate = rewardedAds[ad.data.getAdUnitId()]
        val counters = showCounters()
        val shows = counters.rewardedShows.value
        val sessionShows = counters.rewardedSessionShows
        val networkKey = CounterKey(AdType.Rewarded, normalizeNetworkName(ad.data.getNetworkName())).value()
        val networkShows = counters.services.preferences().getInt(networkKey, 0)
        events().track(
            "rewarded_paid",
            param1 = (adRevenue(ad.data) * 100000.0).roundToLong(),
            param2 = (revenue * 100000.0).roundToLong(),
            extra = ad.toDetailsJson(
                candidate = candidate,
                totalShows = shows,
                sessionShows = sessionShows,
                networkShows = networkShows
            ).toString(),
            extra2 = rewardedPlacement
        )
    }

    /**
     * Handles a rewarded close. It cancels the watch timer, may grant the reward, logs clicks,
     * shown and foreground time, and answers the callback with the granted flag. After that it
     * clears rewarded state and preloads the next ad.
     */
    suspend fun onRewardedClosed(ad: AdRecord, displayId: Long) {
        showingAdTracker().onClosed()
        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.finish(AdType.Rewarded, "hidden", displayId)
        }
        watchTimer().cancel(AdType.Rewarded)
        // Must precede logRewardReceived so a reward granted here logs param2 = 1.
        closeRequested = true
        // rewardedWatched is set only by the watch-time callback from runAfterWatchTime. The
        // rewardGranted guard keeps a reward from being logged twice for one show.
        val watched = rewardedWatched
        if (watched && !rewardGranted) {
            rewardGranted = true
            rewardedCompleted = true
            logRewardReceived(ad)
        }
        val candidate = rewardedAds[ad.data.getAdUnitId()]
        val details = ad.toDetailsJson(candidate = candidate, replaceReason = rewardedReplaceReason).toString()
        // Shown time is measured from rewardedStartedAt and logged in whole seconds, truncated.
        val shownFor = getCurrentDuration().value - rewardedStartedAt
        if (rewardedClickCount > 0) {
            events().track("rewarded_click", param1 = rewardedClickCount.toLong(), extra = details)
        }
        val timer = foregroundTimer()
        val foregroundDuration: Duration
        // A running, unpaused timer adds the time since resumedAt before being read. Example: 12 s
        // accumulated, resumed at 100 s, closed at 105 s gives 17 s. The timer is then stopped and
        // zeroed.
        if (!timer.isRunning) {
            foregroundDuration = Duration.ZERO
        } else {
            if (!timer.isPaused) {
                val now = timer.services.getCurrentDuration().value
                timer.accumulated = timer.accumulated + (now - timer.resumedAt)
            }
            foregroundDuration = timer.accumulated
            timer.job?.cancel()
            timer.job = null
            timer.resumedAt = Duration.ZERO
            timer.accumulated = Duration.ZERO
            timer.isRunning = false
        }
        val placementJson = JsonObject()
        placementJson.addProperty("placement", rewardedPlacement)
        val placementInfo = placementJson.toString()
        events().track(
            "rewarded_close",
            param1 = shownFor.inWholeSeconds,
            param2 = foregroundDuration.inWholeSeconds,
            param3 = if (watched) 1L else 0L,
            extra = details,
            extra2 = placementInfo
        )
        // Watch seconds are added as an Int taken from the whole seconds shown.
        addAdWatchSeconds(shownFor.inWholeSeconds.toInt())
        displayListener().onHidden(AdType.Rewarded)
        showTimes().markShown(AdType.Rewarded, null)
        // Read after the watch check above, so a reward granted on this close is passed to the
        // callback.
        val granted = rewardGranted
        if (granted) {
            onRewardedShown = null
        }
        // The callback is answered and dropped before the close flow emits and before
        // resetRewardedState runs.
        invokeRewardedCallback(granted, rewardedCallback)
        rewardedCallback = null
        rewardedClosed.emit(SayKitAdShownData(getCurrentDateTime().value, ad.data.getNetworkName(), ad.data.getCreativeId()))
        resetRewardedState()
        // The close time feeds the replacement policy's next decision.
        lastClosedAt = getCurrentDuration().value
        rewardedPreloader().loadNext()
    }

    /**
     * Same flow as onRewardedPaid for interstitials. The placement comes from
     * interstitialPlacement, which is still set until close or failure.
     */
    suspend fun onInterstitialPaid(ad: AdRecord, revenue: Double) {
        interstitialPaid.emit(SayKitAdRevenuePaidData(ad.data.getAdUnitId(), adRevenue(ad.data), ad.data.getNetworkPlacement()))

        val candidate = interstitialAds[ad.data.getAdUnitId()]
        val counters = showCounters()
        val shows = counters.interstitialShows.value
        val sessionShows = counters.interstitialSessionShows
        val networkKey = CounterKey(AdType.Interstitial, normalizeNetworkName(ad.data.getNetworkName())).value()
        val networkShows = counters.services.preferences().getInt(networkKey, 0)
        val details = ad.toDetailsJson(
            candidate = candidate,
            totalShows = shows,
            sessionShows = sessionShows,
            networkShows = networkShows
        ).toString()
        events().track(
            "interstitial_paid",
            param1 = (adRevenue(ad.data) * 100000.0).roundToLong(),
            param2 = (revenue * 100000.0).roundToLong(),
            extra = details,
            extra2 = interstitialPlacement
        )
    }

    /**
     * Handles an interstitial close, normal or replacement. It reports durations, clicks and the
     * watch flag, decides whether a replacement earned a reward, and answers the matching
     * callback. Then it clears per-show state and preloads the next interstitial.
     */
    suspend fun onInterstitialClosed(ad: AdRecord, displayId: Long) {
        watchTimer().cancel(AdType.Interstitial)
        showingAdTracker().onClosed()
        val monitor = displayMonitor()
        if (monitor.isEnabled()) {
            monitor.finish(AdType.Interstitial, "hidden", displayId)
        }
        // A replacement's start time lives in rewardedStartedAt, so the shown duration reads
        // whichever field the show set.
        val shownFor = getCurrentDuration().value - (if (replacementMode) rewardedStartedAt else interstitialStartedAt)
        val candidate = interstitialAds[ad.data.getAdUnitId()]
        val details = ad.toDetailsJson(
            candidate = candidate,
            isReplacement = replacementMode,
            replaceReason = interstitialReplaceReason,
            rolls = interstitialRolls
        ).toString()
        val shownType = if (replacementMode) AdType.Rewarded else AdType.Interstitial
        val lastShown = showTimes().lastShownAt(shownType)
        // The reward check runs before markShown below, so it measures from the show time recorded
        // at impression. In replacement mode, a close at or after interstitial_reward_timeout
        // seconds gives true. Outside replacement mode it gives false.
        val rewarded = checkRewardReceived(details, lastShown ?: Duration.ZERO, true)
        if (interstitialClickCount > 0) {
            events().track("interstitial_click", param1 = interstitialClickCount.toLong(), extra = details)
        }
        // Same foreground-time computation and reset as in onRewardedClosed.
        val timer = foregroundTimer()
        val foregroundDuration: Duration
        if (!timer.isRunning) {
            foregroundDuration = Duration.ZERO
        } else {
            if (!timer.isPaused) {
                val now = timer.services.getCurrentDuration().value
                timer.accumulated = timer.accumulated + (now - timer.resumedAt)
            }
            foregroundDuration = timer.accumulated
            timer.job?.cancel()
            timer.job = null
            timer.resumedAt = Duration.ZERO
            timer.accumulated = Duration.ZERO
            timer.isRunning = false
        }
        val placementJson = JsonObject()
        placementJson.addProperty("placement", interstitialPlacement)
        val placementInfo = placementJson.toString()
        events().track(
            "interstitial_close",
            param1 = shownFor.inWholeSeconds,
            param2 = foregroundDuration.inWholeSeconds,
            param3 = if (interstitialWatched) 1L else 0L,
            extra = details,
            extra2 = placementInfo
        )
        // Cleared after it was logged, so the next show starts unwatched.
        interstitialWatched = false
        addAdWatchSeconds(shownFor.inWholeSeconds.toInt())
        val replacedType = if (replacementMode) AdType.Rewarded else null
        // The show time is marked again at close, with the same replaced type as at impression.
        showTimes().markShown(AdType.Interstitial, replacedType)
        displayListener().onHidden(AdType.Interstitial)
        interstitialClosed.emit(SayKitAdShownData(getCurrentDateTime().value, ad.data.getNetworkName(), ad.data.getCreativeId()))

        // Per-show state is cleared before the callback runs. replacementMode is left as it is
        // until the next showInterstitial or showReplacement.
        interstitialClickCount = 0
        freeMemoryAtShow = memory().freeMemory()
        interstitialPlacement = null
        currentAd = null
        interstitialAds.clear()
        // A replacement answers the rewarded caller with the reward result. A normal interstitial
        // answers its own caller with no argument.
        if (replacementMode) {
            invokeRewardedCallback(rewarded, rewardedCallback)
            rewardedCallback = null
        } else {
            invokeInterstitialCallback(interstitialCallback)
            interstitialCallback = null
        }
        lastClosedAt = getCurrentDuration().value
        interstitialPreloader().loadNext()
    }

    /**
     * Logs an sk_ad_placement event. Its decision field is true when there is no skip reason,
     * false for Probability, and left out for other reasons.
     */
    fun logPlacement(
        result: PlacementResult,
        placement: String?,
        skipReason: PlacementSkipReason?,
        probability: Int?,
        candidates: List<AdCandidate>?,
        extra: String?
    ) {
        val decision: Boolean? = when (skipReason) {
            null -> true
            PlacementSkipReason.Probability -> false
            else -> null
        }
        val ads = candidates?.map { it.ad }
        val json = JsonObject()
        if (placement != null) {
            json.addProperty("placement", placement)
        }
        if (probability != null) {
            json.addProperty("probability", probability)
        }
        if (decision != null) {
            json.addProperty("decision", decision)
        }
        val adsArray = adsToJsonArray(ads)
        // ad_info is added only when the serialised array is non-empty.
        if (adsArray != null && adsArray.size() != 0) {
            json.add("ad_info", adsArray)
        }
        var totalRevenue = 0L
        // A single ad puts its scaled revenue in param2 and leaves param3 at 0. Several ads put
        // the sum in param3 and leave param2 at 0. Example: 0.01 and 0.02 give param3 = 1000 +
        // 2000 = 3000. No ads gives 0 and 0.
        val singleRevenue = if (ads != null && ads.size == 1) {
            (adRevenue(ads.first().data) * 100000.0).roundToLong()
        } else {
            0L
        }
        if (ads != null && ads.size > 1) {
            for (ad in ads) {
                totalRevenue += (adRevenue(ad.data) * 100000.0).roundToLong()
            }
        }
        events().track(
            "sk_ad_placement",
            param1 = result.code,
            param2 = singleRevenue,
            param3 = totalRevenue,
            extra = json.toString(),
            extra2 = extra
        )
    }

    /**
     * Decides whether a replacement interstitial earned the reward. A close at or after the
     * configured timeout, measured from lastShown, sets the pending flag. A pending flag is logged
     * as rewarded_received once and cleared. Example: timeout 15 s, shown 20 s ago, closed, gives
     * true.
     */
    fun checkRewardReceived(details: String, lastShown: Duration, closed: Boolean): Boolean {
        if (!replacementMode) {
            return false
        }
        val elapsed = getTimeDiffer().getDiff(lastShown)
        val timedOut = elapsed >= RemoteConfigStore.config.ads_settings.interstitial_reward_timeout.toDuration(DurationUnit.SECONDS)
        if (closed && timedOut) {
            rewardPending = true
        }
        if (rewardPending) {
            rewardPending = false
            events().track("rewarded_received", param3 = 1L, extra = details)
            return true
        }
        return false
    }

    /**
     * Runs the caller's close callback. Any Throwable it throws is reported and logged, so the
     * close or failure handler continues. A null callback does nothing.
     */
    fun invokeInterstitialCallback(callback: SayKitInterstitialClosedCallback?) {
        if (callback != null) {
            try {
                callback.invoke()
                return
            } catch (e: Throwable) {
                errorReporter().report(e)
                events().track(
                    "sk_exception",
                    extra = "[AdManagerFullscreen][callInterstitialClosedCallback]",
                    extra2 = e.message
                )
                return
            }
        }
    }

    /**
     * Starts a rewarded show for a placement and returns true once a show coroutine is launched.
     * The show may be a rewarded ad, a fallback ad, or an interstitial replacement. With
     * ignoreLimits the replacement policy is not consulted.
     */
    fun checkRewardedAvailability2(
        placement: String?,
        isRetry: Boolean,
        ignoreLimits: Boolean,
        singleShowCallback: SayKitRewardedClosedCallback?,
        onReplacement: (() -> Unit)?
    ): Boolean {
        if (!container.debugMenu().state().value.isRewardedEnabled) {
            logger().debug("[AdManagerFullscreen][checkRewardedAvailability2] Ignored: rewarded disabled in debug menu")
            return false
        }
        // As in showInterstitial, an overlap is only reported and the request goes on.
        checkAdOverlap("Rewarded")
        val key = if (placement == null) {
            "ad_rewarded_null"
        } else {
            placement.trim().let { if (isEmpty(it)) "ad_rewarded_empty" else it }
        }
        if (placementRules().evaluateRewarded(key, true, Duration.ZERO, CheckMode.Show, false) is PlacementRejected) {
            return false
        }
        var adToShow: AdToShow?
        if (!ignoreLimits) {
            // A replacement hands the whole show to showReplacement with the caller's callback.
            // For HigherCpm or AdjustedCpm reasons the replacement count is raised first, even if
            // showReplacement then refuses.
            when (val decision = replacementPolicy().decide(lastClosedAt)) {
                is ReplaceWithInterstitial -> {
                    val policy = replacementPolicy()
                    val reason = decision.reason
                    if (reason == ReplaceReason.HigherCpm || reason == ReplaceReason.AdjustedCpm) {
                        policy.replacementCount++
                    }
                    return showReplacement(decision.interstitial, decision.rewarded, key, decision.reason, isRetry, singleShowCallback)
                }
                is SkipRewarded -> {
                    events().track("rewarded_skip", extra = decision.reason.code)
                    return false
                }
                is ShowRewardedWithReason -> {
                    rewardedReplaceReason = decision.reason
                    adToShow = decision.rewarded
                }
                else -> {
                    // Every other decision is expected to be ShowRewardedDefault; the cast throws
                    // for any other type.
                    rewardedReplaceReason = (decision as ShowRewardedDefault).reason
                    adToShow = null
                }
            }
        } else {
            adToShow = null
        }
        // With ignoreLimits set, rewardedReplaceReason is not reassigned above and resetRewardedState does
        // not clear it. This flag therefore reflects the last decision taken on an earlier call.
        val replacementEnabled = rewardedReplaceReason != ReplaceReason.FeatureDisabled
        // Without an ad from the decision, the first queued rewarded ad is used. TooSoon and Empty
        // lookups both leave it null.
        if (adToShow == null) {
            adToShow = (findAvailableAd(AdType.Rewarded, isRetry) as? AdLookupFound)?.ad
        }
        // With neither a queued ad nor a fallback, the request fails with a rewarded_not_loaded
        // skip log.
        if (adToShow == null) {
            if (!fallbackAds().isAvailable(AdType.Rewarded)) {
                skipLogger().logSkip(placement = key, event = "rewarded_not_loaded", adsJson = null)
                return false
            }
        }
        if (offerwall().isShowing) {
            events().track("sk_exception", extra = "Offerwall is showing", extra2 = "rewarded")
            return false
        }
        val now = getCurrentDuration().value
        // Shared cooldown with replacements. A request within showCooldown of rewardedStartedAt is
        // refused without logging.
        if (now - rewardedStartedAt <= FullscreenTimeouts.showCooldown) {
            return false
        }
        // Per-show state is assigned only after every check passed. This drops any callback left
        // from an earlier show that was never answered.
        rewardedCallback = singleShowCallback
        rewardedClickCount = 0
        rewardedPlacement = key
        rewardGranted = false
        rewardedCompleted = false
        closeRequested = false
        onRewardedShown = onReplacement
        skipReplacement = ignoreLimits
        // The fallback path sets the start time but neither starts the foreground timer nor stores
        // a candidate in rewardedAds.
        if (adToShow == null) {
            currentAd = ShowingFallback()
            rewardedStartedAt = now
            val fallbackAd = fallbackAds().ad
            val description = fallbackAd.toAdDescription()
            events().track("rewarded_tag", extra = key, extra2 = fallbackAd.data.describe(description).toString())
            scope().launch {
                fallbackAds().show(AdType.Rewarded, key)
            }
            return true
        }
        // The shown candidate is copied with this call's retry flag and replacement setting before
        // it is stored and logged.
        val candidate = adToShow.candidate.copy(isRetry = isRetry, replacementEnabled = replacementEnabled)
        currentAd = ShowingRewarded(candidate.ad.data.getNetworkName())
        val toShow = AdToShow(adToShow.loaded, candidate, adToShow.isPreloaded)
        candidate.let { shown ->
            rewardedAds[shown.ad.data.getAdUnitId()] = shown
            rewardedStartedAt = now
            foregroundTimer().start()
            val json = shown.toTagJson(replaceReason = rewardedReplaceReason)
            // all_ads always lists other loaded rewarded ads. Interstitials and best-ad marking
            // are included only while replacement is enabled.
            val allAds = allAdsJson(shown.ad.data.getAdUnitId(), replacementEnabled, true, replacementEnabled)
            if (allAds != null) {
                json.add("all_ads", allAds)
            }
            events().track("rewarded_tag", extra = key, extra2 = json.toString())
        }
        scope().launch {
            adProvider(AdType.Rewarded).show(toShow, key)
        }
        return true
    }

    /**
     * Logs a granted reward. param2 is 1 when the close handler had already started, and the
     * details use the stored candidate if one exists.
     */
    fun logRewardReceived(ad: AdRecord) {
        val candidate = rewardedAds[ad.data.getAdUnitId()]
        events().track(
            "rewarded_received",
            param2 = if (closeRequested) 1L else 0L,
            extra = ad.toDetailsJson(candidate = candidate).toString()
        )
    }

    /**
     * Same guard as invokeInterstitialCallback. The logged message also carries the rewarded value
     * that was being passed.
     */
    fun invokeRewardedCallback(rewarded: Boolean, callback: SayKitRewardedClosedCallback?) {
        if (callback != null) {
            try {
                callback.invoke(rewarded)
                return
            } catch (e: Throwable) {
                errorReporter().report(e)
                val message = "[AdManagerFullscreen][callRewardedClosedCallback] rewarded=" + rewarded
                events().track("sk_exception", extra = message, extra2 = e.message)
                return
            }
        }
    }

    /**
     * Collects descriptions of loaded ads of the chosen types, excluding one ad unit, and
     * serialises them as a JSON list. It returns null when nothing is left, so callers add all_ads
     * only when there is something to list.
     */
    fun allAdsJson(excludeAdUnitId: String, includeInterstitial: Boolean, includeRewarded: Boolean, markBest: Boolean): JsonElement? {
        val loaded = buildList {
            if (includeInterstitial) {
                addAll(describeLoadedAds(AdType.Interstitial, excludeAdUnitId, markBest))
            }
            if (includeRewarded) {
                addAll(describeLoadedAds(AdType.Rewarded, excludeAdUnitId, markBest))
            }
        }
        if (loaded.isEmpty()) {
            return null
        }
        // The TypeToken gives Gson the element type of the list for serialisation.
        val type = object : TypeToken<List<AdDescription>>() {}.type
        return SdkGlobals.gson.value.toJsonTree(loaded, type)
    }

    /**
     * Describes every loaded ad of one type except excludeAdUnitId; a null id excludes none. With
     * markBest, the provider's best ad is found by ad unit id.
     */
    fun describeLoadedAds(adType: AdType, excludeAdUnitId: String?, markBest: Boolean): ArrayList<AdDescription> {
        val provider = adProvider(adType)
        val bestAdUnitId = if (markBest) {
            provider.bestAd()?.candidate?.ad?.data?.getAdUnitId()
        } else {
            null
        }
        val others = provider.loadedAds().filter { it.ad.data.getAdUnitId() != excludeAdUnitId }
        val result = ArrayList<AdDescription>(others.size)
        for (candidate in others) {
            // Only the best ad keeps its score. With markBest false, bestAdUnitId is null and
            // every score is cleared.
            var score = candidate.score
            // Only the ad that will be shown next keeps its score
            if (score == null || candidate.ad.data.getAdUnitId() != bestAdUnitId) {
                score = null
            }
            result.add(candidate.ad.describeForPlacement(adType, candidate.settings, score))
        }
        return result
    }

    /**
     * Maps an ad type to its provider. The when covers both AdType values, so it needs no else.
     */
    fun adProvider(adType: AdType): FullscreenAdProvider {
        return when (adType) {
            AdType.Interstitial -> interstitialProvider()
            AdType.Rewarded -> rewardedProvider()
        }
    }
}
