/*
 * Turns the events of one fullscreen ad type's load session into analytics events, JSON payloads
 * and state updates. onEvent is the entry point: it handles each AttemptResult subtype inline or
 * passes it to one of the report/on* methods. Those methods build Gson JSON, send it through
 * eventLogger, update freezeTracker with a message that is built lazily, and for loads and reloads
 * publish FullscreenAdLoaded on messageBus. Elapsed times are found by subtracting a stored start
 * point from currentDuration.value and cutting the result to whole seconds. loadStart is the only
 * mutable field; it is read by onLoaded and never assigned in this class.
 */
package pellevan.saykit.core

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlinx.coroutines.launch

/**
 * adType chooses the event name prefixes and which stateHolder counters are read. session gives
 * the loader, whose coordinator ranks the slots listed in fetch and loaded events.
 */
internal class LoadCoordinator(
    val adType: AdType,
    val session: LoadSession,
    environment: LoadEnvironmentImpl,
) : LoadEnvironment by environment {

    /**
     * onLoaded measures load time from this point. While it is null the loaded event reports zero
     * seconds.
     */
    var loadStart: Duration? = null

    companion object {
        /**
         * The freezeTracker text for a loaded slot is just the payload's toString.
         */
        fun describeLoadedAd(slot: LoadingSlot): String {
            return slot.info.payload.toString()
        }

        /**
         * Error JSON with a null context, so no floor or format details are added.
         */
        fun describeErrorMessage(reason: HideReason): String {
            return AdErrorJson.errorToJson(reason, null)
        }

        /**
         * Statuses that carry a HideReason are re-encoded from that reason. NothingToLoadStatus
         * returns the caller's text as it is.
         */
        fun describeStatusError(status: StatusSnapshot, text: String): String = when (status) {
            is LoadResultStatus -> AdErrorJson.errorToJson(status.reason, null)
            is LostAdStatus -> AdErrorJson.errorToJson(status.reason, null)
            is NothingToLoadStatus -> text
        }

        /**
         * Turns one failed attempt into event JSON; "duration" is written only when seconds are given,
         * and the mediated fields only when present.
         */
        fun describeLoadError(
            reason: HideReason,
            request: InFlightRequest,
            fetchId: Int,
            seconds: Long?,
        ): String {
            val json = JsonObject()
            // Unit id, mediation type, order, load type and tag all come from the step's loader
            // config.
            val unit = request.step.loader
            // seconds is whole seconds at every call site shown.
            if (seconds != null) {
                json.addProperty("duration", seconds)
            }
            json.addProperty("ad_unit_id", unit.id)
            json.addProperty("code", reason.code)
            json.addProperty("message", reason.message)
            val networkCode = reason.mediatedNetworkCode
            if (networkCode != null) {
                json.addProperty("mediatedNetworkCode", networkCode)
            }
            val networkMessage = reason.mediatedNetworkMessage
            if (networkMessage != null) {
                json.addProperty("mediatedNetworkMessage", networkMessage)
            }
            // Example: seconds 3, price 1.5 and floorIndex 2 give JSON that starts
            // {"duration":3,"ad_unit_id":…} and later holds "floor":1.5,"floorIndex":2.
            val floor = request.price()
            if (floor != null) {
                json.addProperty("floor", floor)
            }
            // The floor index is only reported together with a floor.
            val floorIndex = if (request.price() == null) null else request.step.floorIndex
            if (floorIndex != null) {
                json.addProperty("floorIndex", floorIndex)
            }
            // The short keys follow the same scheme as buildAdJson and onRequestError: mt is the
            // mediation type code, fid the fetch id, o the order, lt the load type code and att
            // the attempt.
            json.addProperty("mt", unit.mediationType.code)
            json.addProperty("fid", fetchId)
            json.addProperty("o", unit.order)
            json.addProperty("lt", unit.getLoadType().code)
            json.addProperty("att", request.step.attempt)
            unit.tag?.let { tag ->
                json.addProperty("tg", tag)
            }
            request.step.payload?.let { payload ->
                json.addProperty("payload", payload)
            }
            return json.toString()
        }

        fun describeAdInfo(adInfo: AdInfo): String {
            return adInfo.payload.toString()
        }
    }

    /**
     * id, o, mt and ad_type are always written; each optional argument is added only when it is
     * non-null. For example, LimitReached calls buildAdJson(unit), which gives just those four
     * keys plus tg when the loader has a tag.
     */
    fun buildAdJson(
        loader: AdFullscreenLoaderConfig,
        fid: Int? = null,
        by: String? = null,
        floor: Double? = null,
        att: Int? = null,
    ): String {
        val json = JsonObject()
        json.addProperty("id", loader.id)
        json.addProperty("o", loader.order)
        json.addProperty("mt", loader.mediationType.code)
        json.addProperty("ad_type", this.adType.id)
        if (fid != null) {
            json.addProperty("fid", fid)
        }
        if (by != null) {
            json.addProperty("by", by)
        }
        if (floor != null) {
            json.addProperty("floor", floor)
        }
        if (att != null) {
            json.addProperty("att", att)
        }
        loader.tag?.let { tag ->
            json.addProperty("tg", tag)
        }
        return json.toString()
    }

    /**
     * Some branches return straight after sending. Nothing follows the when, so the return only
     * ends that branch early.
     */
    fun onEvent(event: AttemptResult) {
        when (event) {
            is SessionStarted -> {
                reportFetch(event.fetchId)
            }

            is SessionFinished -> {
                // The "loaded" array is deduplicated but n counts every entry. For example, loaded
                // [a, a, b] sends the array [a, b] with n = 3. "held" is written without
                // deduplication.
                val summary = event.result
                val json = JsonObject()
                json.addProperty("fid", summary.fetchId)
                json.addProperty("m", summary.mode.code)
                val loaded = JsonArray()
                for (key in summary.loaded.distinct()) {
                    loaded.add(key)
                }
                json.add("loaded", loaded)
                val held = JsonArray()
                for (key in summary.held) {
                    held.add(key)
                }
                json.add("held", held)
                json.addProperty("cc", summary.candidateCount)
                json.addProperty("ad_type", adType.id)
                eventLogger.send(
                    name = "sk_fetch_complete",
                    n = summary.loaded.size.toLong(),
                    dt = summary.elapsed.inWholeMilliseconds,
                    b = if (summary.finished) 1L else 0L,
                    err = json.toString(),
                )
            }

            is RequestSent -> {
                // Only the ad type is passed, so the tracker records that a request went out for
                // this type and nothing about the request.
                freezeTracker.markRequested(adType)
            }

            is LoadedNotice -> {
                onLoaded(event.slot)
            }

            is SdkLoadFailed -> {
                // Nothing is sent unless the reason reports a stuck duration of at least one whole
                // second. 1.9 s is sent as n = 1, while 0.8 s truncates to 0 and is dropped. As
                // elsewhere, the floor index joins the context only when there is a price.
                val request = event.request
                val reason = event.reason
                val floor = request.price()
                val errorContext = ErrorContext(
                    floor?.toFloat(),
                    if (request.price() != null) request.step.floorIndex else null,
                    request.step.fid,
                    request.step.payload,
                    request.format(),
                )
                val adTypeId = adType.id
                val stuck = reason.stuckDuration()
                if (stuck != null) {
                    val seconds = stuck.inWholeSeconds
                    if (seconds >= 1L) {
                        eventLogger.track(
                            name = "sk_fullscreen_stuck_time",
                            n = seconds,
                            adType = adTypeId,
                            err = AdErrorJson.errorToJson(reason, errorContext),
                        )
                        return
                    }
                }
            }

            is RequestResolved -> {
                onRequestError(event.request, event.reason)
            }

            is LoadFinished -> {
                // Reported only when the step's plan has prices. When it has none, the event
                // produces nothing here.
                val request = event.request
                val reason = event.reason
                if (request.step.plan.prices.isNotEmpty()) {
                    // A no-fill is dropped completely when the remote flag disable_no_fill_events
                    // is one. Errors that are not no-fill are always sent.
                    if (reason.isNoFill()) {
                        if (FlagUtils.isOne(RemoteConfig.current.runtime.disable_no_fill_events)) {
                            return
                        }
                    }
                    // Measured from the attempt's start. An attempt begun at 10.0 s and ending at
                    // 14.7 s reports 4.
                    val seconds = (currentDuration.value - request.step.attemptStartedAt).inWholeSeconds
                    val name = if (reason.isNoFill()) "sk_external_no_fill" else "sk_external_ad_error"
                    val adTypeId = adType.id.toLong()
                    val err = describeLoadError(reason, request, request.step.fid, seconds)
                    // The plan's last ad info is attached as "by" only for real errors. No-fill
                    // events leave it null.
                    var by: String? = null
                    if (!reason.isNoFill()) {
                        val last = request.step.plan.info
                        if (last != null) {
                            by = last.payload.toJson(AdRequestFactory.createDefaultJsonContext(last, null, 1))?.toString()
                        }
                    }
                    // In this event n holds the seconds and dt holds the ad type id, not a time.
                    eventLogger.send(
                        name = name,
                        n = seconds,
                        dt = adTypeId,
                        err = err,
                        by = by,
                    )
                    return
                }
            }

            is InvalidAdUnitEvent -> {
                reportInvalidAdUnit(event.request, event.reason)
            }

            is SkippedAttempt -> {
                // n carries the numeric code of the skip reason; the loader, fid, by and attempt
                // go into the JSON.
                eventLogger.track(
                    name = "sk_loader_skipped",
                    n = event.reason.code.toLong(),
                    err = buildAdJson(event.loader, event.fid, event.by, att = event.attempt),
                )
            }

            is RequestTimedOut -> {
                val request = event.request
                val unit = request.step.loader
                val timeout = unit.timeoutSeconds
                // n is the loader's timeout in seconds, or 0 when the loader defines none.
                eventLogger.send(
                    name = "sk_loader_timeout",
                    n = timeout?.toLong() ?: 0L,
                    err = buildAdJson(unit, request.step.fid, floor = request.price(), att = request.step.attempt),
                )
            }

            is LimitReached -> {
                val unit = event.unit
                val limit = event.limit
                // Only MaxLoads and MaxShows carry a level.
                val level: Int? = when (limit) {
                    AdAttemptSkipReason.Disabled -> null
                    AdAttemptSkipReason.MaxLoads -> 1
                    AdAttemptSkipReason.MaxShows -> 2
                    AdAttemptSkipReason.SkippedBy, AdAttemptSkipReason.SkipByAd, AdAttemptSkipReason.WaitFor -> null
                }
                // n ends up 1 for MaxLoads, 2 for MaxShows and 0 for every other limit.
                eventLogger.send(
                    name = "sk_loader_limit",
                    n = level?.toLong() ?: 0L,
                    err = buildAdJson(unit),
                )
            }

            is NothingLoaded -> {
                reportLoadError(event.fetchId, event.status)
            }

            is HiddenNotice -> {
                onReloadFailed(event.slot, event.reason)
            }

            is ReloadedNotice -> {
                onReloaded(event.slot, event.replaced)
            }

            // These events are accepted and ignored. Any subtype not listed falls to the else
            // branch and throws.
            SessionCompleted,
            RefreshEvent,
            is IgnoredEvent,
                -> Unit

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * dt is the number of seconds since the failed slot's ad was loaded. "by" is that ad's payload
     * JSON, built with the default context using null settings and 1.
     */
    fun onReloadFailed(slot: LoadingSlot, reason: HideReason) {
        freezeTracker.setAdInfo(adType, "reload_failed") { describeErrorMessage(reason) }
        val seconds = (currentDuration.value - slot.info.loadedAt).inWholeSeconds
        val err = AdErrorJson.errorToJson(reason, null)
        val info = slot.info
        val by = info.payload.toJson(AdRequestFactory.createDefaultJsonContext(info, null, 1)).toString()
        eventLogger.send(
            name = "${adType.eventPrefix}_reload_failed",
            n = 1L,
            dt = seconds,
            err = err,
            by = by,
        )
    }

    /**
     * freezeTracker is set to "error" for every reason. Only no-fill reasons can also send an
     * event, and only while disable_no_fill_events is not one.
     */
    fun onRequestError(request: InFlightRequest, reason: HideReason) {
        if (reason.isNoFill()) {
            if (!FlagUtils.isOne(RemoteConfig.current.runtime.disable_no_fill_events)) {
                val unit = request.step.loader
                val json = JsonObject().apply {
                    addProperty("ad_unit_id", unit.id)
                    val floor = request.price()
                    if (floor != null) {
                        addProperty("floor", floor)
                    }
                    // When the loader has no tag, the request's format type name is used instead.
                    addProperty("ad_unit_type", unit.tag ?: request.format().typeName())
                    request.step.payload?.let { payload ->
                        addProperty("payload", payload)
                    }
                    addProperty("mt", unit.mediationType.code)
                    addProperty("fid", request.step.fid)
                    addProperty("o", unit.order)
                    addProperty("lt", unit.getLoadType().code)
                    addProperty("att", request.step.attempt)
                    unit.tag?.let { tag ->
                        addProperty("tg", tag)
                    }
                }
                // dt is measured from request.requestedAt, not from the attempt start used by
                // other events. n is the floor index, and err is only the reason code as text.
                eventLogger.send(
                    name = "${adType.eventPrefix}_no_fill",
                    n = request.step.floorIndex.toLong(),
                    dt = (currentDuration.value - request.requestedAt).inWholeSeconds,
                    err = reason.code.toString(),
                    by = json.toString(),
                )
            }
        }
        freezeTracker.setAdInfo(adType, "error") { describeErrorMessage(reason) }
    }

    /**
     * dt is how long the replaced ad stayed loaded. err holds the new ad's JSON and "by" the
     * replaced ad's, both built with the same default context.
     */
    fun onReloaded(slot: LoadingSlot, replaced: AdInfo) {
        freezeTracker.setAdInfo(adType, "reloaded") { describeLoadedAd(slot) }
        val seconds = (currentDuration.value - replaced.loadedAt).inWholeSeconds
        val info = slot.info
        val err = info.payload.toJson(AdRequestFactory.createDefaultJsonContext(info, null, 1)).toString()
        eventLogger.send(
            name = "${adType.eventPrefix}_reloaded",
            n = 1L,
            dt = seconds,
            err = err,
            by = replaced.payload.toJson(AdRequestFactory.createDefaultJsonContext(replaced, null, 1)).toString(),
        )
        // The counters are only read here, not updated, so a reload publishes the current loaded
        // count unchanged.
        val counters = when (adType) {
            AdType.Interstitial -> {
                AdCounters(stateHolder.interstitialLoaded, stateHolder.interstitialLimit, stateHolder.interstitialTotal, stateHolder.interstitialTotalLimit)
            }

            AdType.Rewarded -> {
                AdCounters(stateHolder.rewardedLoaded, stateHolder.rewardedLimit, stateHolder.rewardedTotal, stateHolder.rewardedTotalLimit)
            }
        }
        // true marks this publish as a reload; onLoaded publishes the same event with false.
        messageBus.publish(FullscreenAdLoaded(adType, slot.info, true, counters.loaded))
    }

    fun onLoaded(slot: LoadingSlot) {
        val info = slot.info
        freezeTracker.setAdInfo(adType, "loaded") { describeAdInfo(info) }
        // The pending rule is looked up by the loaded slot's mediation type. With no rule, neither
        // the broadcast nor the waterfall report happens.
        val rule = session.loader.pendingStates[slot.loader.mediationType]
        if (rule != null && rule.shouldBroadcast()) {
            broadcaster.publish(info.payload)
        }
        if (rule != null && rule.shouldReport()) {
            adEvents?.reportWaterfall(adType, info.payload)
        }
        // The counters are read after markLoaded, so they reflect whatever that call changed for
        // this load.
        stateHolder.markLoaded(adType)
        val counters = when (adType) {
            AdType.Interstitial -> {
                AdCounters(stateHolder.interstitialLoaded, stateHolder.interstitialLimit, stateHolder.interstitialTotal, stateHolder.interstitialTotalLimit)
            }

            AdType.Rewarded -> {
                AdCounters(stateHolder.rewardedLoaded, stateHolder.rewardedLimit, stateHolder.rewardedTotal, stateHolder.rewardedTotalLimit)
            }
        }
        val loader = session.loader
        // Ranked by effective revenue, leaving out any slot with the same ad unit id as the loaded
        // ad. These become the "networks" in the loaded JSON.
        val others = loader.coordinator.rankedSlots(EffectiveRevenueFunction(loader))
            .map { it.slot.info }
            .filter { adInfo ->
                adInfo.payload.adUnitId != info.payload.adUnitId
            }
        val loadedJson = JsonRequestUtils.buildJsonObject(
            ad = info,
            networks = others,
            loaded = counters.loaded,
            limit = counters.limit,
        ).toString()
        // For example, a loadStart of 5 s and a current time of 12.4 s give n = 7.
        val elapsed = loadStart?.let { currentDuration.value - it } ?: Duration.ZERO
        eventLogger.send(
            name = "${adType.eventPrefix}_loaded",
            n = elapsed.inWholeSeconds,
            err = loadedJson,
        )
        val adUnitId = info.payload.adUnitId
        val reporter = loadedReporter
        if (reporter != null && reporter.config.enabled) {
            // The reporter runs as a coroutine on its host scope, so the publish below does not
            // wait for it.
            reporter.host.scope.launch {
                reporter.reportLoaded(adUnitId, elapsed, null, loadedJson)
            }
        }
        messageBus.publish(FullscreenAdLoaded(adType, info, false, counters.loaded))
    }

    /**
     * err holds a readable message naming the prefix and loader id; the structured details, with
     * the seconds since the attempt began, go in "by".
     */
    fun reportInvalidAdUnit(request: InFlightRequest, reason: HideReason) {
        val seconds = (currentDuration.value - request.step.attemptStartedAt).inWholeSeconds
        eventLogger.send(
            name = "sk_error",
            err = "[LoadCoordinator] invalid ad unit for " + adType.eventPrefix + " " + request.step.loader.id,
            by = describeLoadError(reason, request, request.step.fid, seconds),
        )
    }

    /**
     * Lists the ranked ads for this fetch. n is 1 when there are any and 0 otherwise, and err is
     * null when the list is empty.
     */
    fun reportFetch(fetchId: Int) {
        val loader = session.loader
        val fetchedTokens = loader.coordinator.rankedSlots(EffectiveRevenueFunction(loader))
        val adInfos = fetchedTokens.map { it.slot.info }
        val list = if (adInfos.isEmpty()) null else adInfos
        val array = if (list != null) {
            val result = JsonArray()
            for (adInfo in list) {
                val payload = adInfo.payload
                // The network settings are read once per ad, and the first matching entry is passed
                // on, or null when none matches.
                val matched = RemoteConfig.current.ads_settings.networkSettings.orEmpty().firstOrNull { entry ->
                    entry.isEnabledFor(payload.networkName, payload.network, loader.adType)
                }
                // The JSON context here gets 0 as its last argument, where the loaded, reload and
                // error paths pass 1.
                result.add(payload.toJson(AdRequestFactory.createDefaultJsonContext(adInfo, matched, 0)))
            }
            result
        } else {
            null
        }
        // The fetch id is sent in its own small JSON object as "by".
        val fidJson = JsonObject().apply {
            addProperty("fid", fetchId)
        }
        eventLogger.send(
            name = "${adType.eventPrefix}_fetch",
            n = if (adInfos.isEmpty()) 0L else 1L,
            err = array?.toString(),
            by = fidJson.toString(),
        )
    }

    /**
     * Every branch assigns seconds, err and by before the shared freezeTracker update and send.
     */
    fun reportLoadError(fetchId: Int, status: StatusSnapshot) {
        val seconds: Long
        val err: String
        val by: String
        when (status) {
            is LoadResultStatus -> {
                // Seconds are counted from the start of the attempt, and "by" is the loader id.
                seconds = (currentDuration.value - status.request.step.attemptStartedAt).inWholeSeconds
                err = describeLoadError(status.reason, status.request, fetchId, seconds)
                by = status.request.step.loader.id
            }

            is LostAdStatus -> {
                // A lost ad gives no duration, so "duration" is left out of the JSON.
                seconds = 0L
                err = describeLoadError(status.reason, status.request, fetchId, null)
                by = status.request.step.loader.id
            }

            is NothingToLoadStatus -> {
                // Without a request there is no loader, so ad_unit_id and "by" are empty and the
                // code is -3.
                seconds = 0L
                val json = JsonObject()
                json.addProperty("ad_unit_id", "")
                json.addProperty("code", -3)
                json.addProperty("message", "nothing to load")
                json.addProperty("mt", status.mediationType.code)
                json.addProperty("fid", fetchId)
                status.payload?.let { payload ->
                    json.addProperty("payload", payload)
                }
                err = json.toString()
                by = ""
            }
        }
        // For NothingToLoadStatus this reuses err; the other kinds rebuild the text from their reason.
        freezeTracker.setAdInfo(adType, "error") { describeStatusError(status, err) }
        // The event name uses the type prefix with _error. n is 0 for lost ads and
        // nothing-to-load.
        eventLogger.send(
            name = "${adType.eventPrefix}_error",
            n = seconds,
            err = err,
            by = by,
        )
    }
}
