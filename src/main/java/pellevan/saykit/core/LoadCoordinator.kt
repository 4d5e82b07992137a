package pellevan.saykit.core

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlinx.coroutines.launch

internal class LoadCoordinator(
    val placement: AdType,
    val session: LoadSession,
    context: LoadEnvironmentImpl,
) : LoadEnvironment by context {

    /**
     * Set from outside; while null, onLoaded reports an elapsed time of zero.
     */
    var loadStart: Duration? = null

    companion object {
        /**
         * Gives the same text as describeAdInfo for the slot's ad.
         */
        fun describeLoadedAd(t: LoadingSlot): String {
            return t.info.payload.toString()
        }

        fun describeErrorMessage(s: HideReason): String {
            return AdErrorJson.errorToJson(s, null)
        }

        fun describeStatusError(n: StatusSnapshot, s: String): String = when (n) {
            is LoadResultStatus -> AdErrorJson.errorToJson(n.reason, null)
            is DisplayRequest -> AdErrorJson.errorToJson(n.reason, null)
            is Status -> s
        }

        /**
         * Turns one failed attempt into event JSON; "duration" is written only when l is given,
         * and the mediated fields only when present.
         */
        fun describeLoadError(
            s: HideReason,
            r: InFlightRequest,
            i: Int,
            l: Long?,
        ): String {
            val json = JsonObject()
            val unit = r.step.loader
            // l is in whole seconds at every call site shown.
            if (l != null) {
                json.addProperty("duration", l)
            }
            json.addProperty("ad_unit_id", unit.id)
            json.addProperty("code", s.code)
            json.addProperty("message", s.message)
            val networkCode = s.mediatedNetworkCode
            if (networkCode != null) {
                json.addProperty("mediatedNetworkCode", networkCode)
            }
            val networkMessage = s.mediatedNetworkMessage
            if (networkMessage != null) {
                json.addProperty("mediatedNetworkMessage", networkMessage)
            }
            val floor = r.price()
            if (floor != null) {
                json.addProperty("floor", floor)
            }
            // The floor index is only reported together with a floor.
            val floorIndex = if (r.price() == null) null else r.step.floorIndex
            if (floorIndex != null) {
                json.addProperty("floorIndex", floorIndex)
            }
            json.addProperty("mt", unit.mediationType.code)
            json.addProperty("fid", i)
            json.addProperty("o", unit.order)
            json.addProperty("lt", unit.getLoadType().code)
            json.addProperty("att", r.step.attempt)
            unit.tag?.let { tag ->
                json.addProperty("tg", tag)
            }
            r.step.payload?.let { payload ->
                json.addProperty("payload", payload)
            }
            return json.toString()
        }

        fun describeAdInfo(adInfo: AdInfo): String {
            return adInfo.payload.toString()
        }
    }

    /**
     * Optional arguments that are null are left out of the JSON rather than written as null.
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
        json.addProperty("ad_type", this.placement.id)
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

    fun onEvent(event: AttemptResult) {
        when (event) {
            is SessionStarted -> {
                reportFetch(event.fetchId)
            }

            is SessionFinished -> {
                val fc = event.result
                val json = JsonObject()
                json.addProperty("fid", fc.fetchId)
                json.addProperty("m", fc.mode.code)
                val loaded = JsonArray()
                // Repeated keys are dropped from the "loaded" array, but n below still counts
                // every entry, so loaded [a, a, b] sends the array [a, b] with n = 3.
                for (key in fc.loaded.distinct()) {
                    loaded.add(key)
                }
                json.add("loaded", loaded)
                // Held keys are copied as they are, with no de-duplication.
                val held = JsonArray()
                for (key in fc.held) {
                    held.add(key)
                }
                json.add("held", held)
                json.addProperty("cc", fc.candidateCount)
                json.addProperty("ad_type", placement.id)
                eventLogger.send(
                    name = "sk_fetch_complete",
                    n = fc.loaded.size.toLong(),
                    dt = fc.elapsed.inWholeMilliseconds,
                    b = if (fc.finished) 1L else 0L,
                    err = json.toString(),
                )
            }

            is RequestSent -> {
                val tracker = eventScheduler as AdFreezeTracker
                tracker.scheduleTimeout(placement)
            }

            is LoadedNotice -> {
                onLoaded(event.slot)
            }

            is SdkLoadFailed -> {
                val r = event.context
                val s = event.error
                val logger = eventLogger
                val floor = r.price()
                val errorContext = ErrorContext(
                    floor?.toFloat(),
                    if (r.price() != null) r.step.floorIndex else null,
                    r.step.fid,
                    r.step.payload,
                    r.format(),
                )
                val adType = placement.id
                val stuck = s.stuckDuration()
                if (stuck != null) {
                    // Stuck durations are cut to whole seconds, so anything under one second (900
                    // ms gives 0) is not tracked.
                    val seconds = stuck.inWholeSeconds
                    if (seconds >= 1L) {
                        logger.track(
                            name = "sk_fullscreen_stuck_time",
                            n = seconds,
                            adType = adType,
                            err = AdErrorJson.errorToJson(s, errorContext),
                        )
                        return
                    }
                }
            }

            is RequestResolved -> {
                onRequestError(event.request, event.reason)
            }

            is LoadFinished -> {
                val r = event.request
                val s = event.reason
                // With an empty waterfall nothing is logged for this event.
                if (r.step.plan.prices.isNotEmpty()) {
                    if (s.isNoFill()) {
                        // The flag mutes only no-fill reports; other external errors are still
                        // sent.
                        if (FlagUtils.isOne(RemoteConfig.current.runtime.disable_no_fill_events)) {
                            return
                        }
                    }
                    val seconds = (currentDuration.value - r.step.attemptStartedAt).inWholeSeconds
                    val logger = eventLogger
                    val name = if (s.isNoFill()) "sk_external_no_fill" else "sk_external_ad_error"
                    // Here dt carries the ad type id, not a time.
                    val adType = placement.id.toLong()
                    val err = describeLoadError(s, r, r.step.fid, seconds)
                    var by: String? = null
                    // by is set only for errors other than no-fill, and only when the waterfall
                    // has a last ad; toJson may also give null, which leaves it null.
                    if (!s.isNoFill()) {
                        val last = r.step.plan.info
                        if (last != null) {
                            by = last.payload.toJson(AdRequestFactory.createDefaultRequest(last, null, 1))?.toString()
                        }
                    }
                    logger.send(
                        name = name,
                        n = seconds,
                        dt = adType,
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
                eventLogger.track(
                    name = "sk_loader_skipped",
                    n = event.reason.code.toLong(),
                    err = buildAdJson(event.loader, event.fid, event.by, att = event.attempt),
                )
            }

            is RequestTimedOut -> {
                val r = event.request
                val unit = r.step.loader
                val logger = eventLogger
                // A unit without a timeout reports 0.
                val timeout = unit.timeoutSeconds
                logger.send(
                    name = "sk_loader_timeout",
                    n = timeout?.toLong() ?: 0L,
                    err = buildAdJson(unit, r.step.fid, floor = r.price(), att = r.step.attempt),
                )
            }

            is LimitReached -> {
                val unit = event.unit
                val limit = event.limit
                val logger = eventLogger
                // Only the second and third limit kinds carry a level.
                val level: Int? = when (limit.ordinal) {
                    0 -> null
                    1 -> 1
                    2 -> 2
                    3, 4, 5 -> null
                    else -> throw NoWhenBranchMatchedException()
                }
                // Limit kinds without a level are sent as 0.
                logger.send(
                    name = "sk_loader_limit",
                    n = level?.toLong() ?: 0L,
                    err = buildAdJson(unit),
                )
            }

            is ScheduleAction -> {
                reportLoadError(event.fetchId, event.status)
            }

            is HiddenNotice -> {
                onReloadFailed(event.slot, event.reason)
            }

            is ReadyNotice -> {
                onReloaded(event.slot, event.replaced)
            }

            // These events are ignored on purpose, and any event type not listed throws.
            SessionCompleted,
            RefreshEvent,
            is IgnoredEvent,
                -> Unit

            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun onReloadFailed(t: LoadingSlot, s: HideReason) {
        val tracker = eventScheduler as AdFreezeTracker
        tracker.setAdInfo(placement, "reload_failed") { describeErrorMessage(s) }
        // Age of the failing slot's ad in whole seconds, counted from its loadedAt.
        val seconds = (currentDuration.value - t.info.loadedAt).inWholeSeconds
        val err = AdErrorJson.errorToJson(s, null)
        val c = t.info
        val by = c.payload.toJson(AdRequestFactory.createDefaultRequest(c, null, 1)).toString()
        eventLogger.send(
            name = "${placement.eventPrefix}_reload_failed",
            n = 1L,
            dt = seconds,
            err = err,
            by = by,
        )
    }

    fun onRequestError(r: InFlightRequest, s: HideReason) {
        // The no_fill event is sent only for no-fill reasons while the flag is off, but the freeze
        // tracker below is updated in every case.
        if (s.isNoFill()) {
            if (!FlagUtils.isOne(RemoteConfig.current.runtime.disable_no_fill_events)) {
                val unit = r.step.loader
                val jo = JsonObject().apply {
                    addProperty("ad_unit_id", unit.id)
                    val floor = r.price()
                    if (floor != null) {
                        addProperty("floor", floor)
                    }
                    // Without a tag the format's type name is used, and then no "tg" is written.
                    addProperty("ad_unit_type", unit.tag ?: r.format().typeName())
                    r.step.payload?.let { payload ->
                        addProperty("payload", payload)
                    }
                    addProperty("mt", unit.mediationType.code)
                    addProperty("fid", r.step.fid)
                    addProperty("o", unit.order)
                    addProperty("lt", unit.getLoadType().code)
                    addProperty("att", r.step.attempt)
                    unit.tag?.let { tag ->
                        addProperty("tg", tag)
                    }
                }
                eventLogger.send(
                    name = "${placement.eventPrefix}_no_fill",
                    n = r.step.floorIndex.toLong(),
                    dt = (currentDuration.value - r.requestedAt).inWholeSeconds,
                    err = s.code.toString(),
                    by = jo.toString(),
                )
            }
        }
        val tracker = eventScheduler as AdFreezeTracker
        tracker.setAdInfo(placement, "error") { describeErrorMessage(s) }
    }

    fun onReloaded(t: LoadingSlot, replaced: AdInfo) {
        val tracker = eventScheduler as AdFreezeTracker
        tracker.setAdInfo(placement, "reloaded") { describeLoadedAd(t) }
        // dt is the age of the ad being replaced, in whole seconds.
        val seconds = (currentDuration.value - replaced.loadedAt).inWholeSeconds
        val c = t.info
        val err = c.payload.toJson(AdRequestFactory.createDefaultRequest(c, null, 1)).toString()
        eventLogger.send(
            name = "${placement.eventPrefix}_reloaded",
            n = 1L,
            dt = seconds,
            err = err,
            by = replaced.payload.toJson(AdRequestFactory.createDefaultRequest(replaced, null, 1)).toString(),
        )
        val holder = stateHolder
        // Only placements with ordinal 0 or 1 are handled; any other ordinal throws.
        val counters = when (placement.ordinal) {
            0 -> {
                val z = holder as AdStateStore
                AdCounters(z.firstLoaded, z.firstLimit, z.firstTotal, z.firstTotalLimit)
            }

            1 -> {
                val z = holder as AdStateStore
                AdCounters(z.secondLoaded, z.secondLimit, z.secondTotal, z.secondTotalLimit)
            }

            else -> throw NoWhenBranchMatchedException()
        }
        val bus = messageBus as MessageBusImpl
        // Unlike onLoaded, markLoaded is not called here before the counters are read.
        bus.publish(FullscreenAdLoaded(placement, t.info, true, counters.loaded))
    }

    fun onLoaded(t: LoadingSlot) {
        val c = t.info
        val tracker = eventScheduler as AdFreezeTracker
        tracker.setAdInfo(placement, "loaded") { describeAdInfo(c) }
        // Broadcasting and waterfall reporting both need a rule for this unit's mediation type.
        val rule = session.loader.pendingStates[t.loader.mediationType]
        if (rule != null && rule.shouldBroadcast()) {
            (broadcaster as PayloadBroadcaster).publish(c.payload)
        }
        if (rule != null && rule.shouldReport()) {
            adEvents?.reportWaterfall(placement, c.payload)
        }
        (stateHolder as AdStateStore).markLoaded(placement)
        val holder = stateHolder
        val counters = when (placement.ordinal) {
            0 -> {
                val z = holder as AdStateStore
                AdCounters(z.firstLoaded, z.firstLimit, z.firstTotal, z.firstTotalLimit)
            }

            1 -> {
                val z = holder as AdStateStore
                AdCounters(z.secondLoaded, z.secondLimit, z.secondTotal, z.secondTotalLimit)
            }

            else -> throw NoWhenBranchMatchedException()
        }
        val loader = session.loader
        // Other ready ads are listed, except those with this ad's ad unit id.
        val others = loader.coordinator.rankedSlots(EffectiveRevenueFunction(loader))
            .map { it.slot.info }
            .filter { adInfo ->
                adInfo.payload.adUnitId != c.payload.adUnitId
            }
        val networks = others
        val loadedJson = JsonRequestUtils.buildJsonObject(
            ad = c,
            networks = networks,
            n1 = counters.loaded,
            n2 = counters.limit,
        ).toString()
        // If loadStart was never set, the elapsed time is reported as zero.
        val elapsed = loadStart?.let { currentDuration.value - it } ?: Duration.ZERO
        eventLogger.send(
            name = "${placement.eventPrefix}_loaded",
            n = elapsed.inWholeSeconds,
            err = loadedJson,
        )
        val reporter = scope
        val adUnitId = c.payload.adUnitId
        val holderImpl = reporter as? ScopeHolderImpl
        // Loaded reporting runs in its own coroutine and only when enabled, so the publish below
        // does not wait for it.
        if (holderImpl != null && holderImpl.config.enabled) {
            holderImpl.host.scope.launch {
                holderImpl.reportLoaded(adUnitId, elapsed, null, loadedJson)
            }
        }
        val bus = messageBus as MessageBusImpl
        // Passes false here, while onReloaded passes true for the same message type.
        bus.publish(FullscreenAdLoaded(placement, c, false, counters.loaded))
    }

    fun reportInvalidAdUnit(r: InFlightRequest, s: HideReason) {
        // Whole seconds since the attempt started, sent inside the by JSON as its duration.
        val seconds = (currentDuration.value - r.step.attemptStartedAt).inWholeSeconds
        eventLogger.send(
            name = "sk_error",
            err = "[LoadCoordinator] invalid ad unit for " + placement.eventPrefix + " " + r.step.loader.id,
            by = describeLoadError(s, r, r.step.fid, seconds),
        )
    }

    fun reportFetch(fetchId: Int) {
        val loader = session.loader
        val fetchedTokens = loader.coordinator.rankedSlots(EffectiveRevenueFunction(loader))
        val adInfos = fetchedTokens.map { it.slot.info }
        // With no ready tokens, err is null and n is 0.
        val list = if (adInfos.isEmpty()) null else adInfos
        val array = if (list != null) {
            val result = JsonArray()
            for (adInfo in list) {
                val payload = adInfo.payload
                val state = this.session.loader
                // The network settings are read once per ad, and the first matching entry is passed
                // on, or null when none matches.
                val adType = state.adType
                val matched = RemoteConfig.current.ads_settings.networkSettings.orEmpty().firstOrNull { entry ->
                    entry.isEnabledFor(payload.networkName, payload.network, adType)
                }
                result.add(payload.toJson(AdRequestFactory.createDefaultRequest(adInfo, matched, 0)))
            }
            result
        } else {
            null
        }
        val fidJson = JsonObject().apply {
            addProperty("fid", fetchId)
        }
        eventLogger.send(
            name = "${placement.eventPrefix}_fetch",
            n = if (adInfos.isEmpty()) 0L else 1L,
            err = array?.toString(),
            by = fidJson.toString(),
        )
    }

    /**
     * n carries seconds only for a failed request; the other snapshot kinds send 0.
     */
    fun reportLoadError(i: Int, n: StatusSnapshot) {
        val l: Long
        val s1: String
        val s2: String
        when (n) {
            is LoadResultStatus -> {
                val seconds = (currentDuration.value - n.request.step.attemptStartedAt).inWholeSeconds
                l = seconds
                s1 = describeLoadError(n.reason, n.request, i, seconds)
                s2 = n.request.step.loader.id
            }

            is DisplayRequest -> {
                // A display request gives no duration, so "duration" is left out of the JSON.
                l = 0L
                s1 = describeLoadError(n.reason, n.request, i, null)
                s2 = n.request.step.loader.id
            }

            is Status -> {
                // With nothing to load there is no request, so a fixed code and message are sent
                // with an empty ad unit id and an empty by.
                l = 0L
                val jo = JsonObject()
                jo.addProperty("ad_unit_id", "")
                jo.addProperty("code", -3)
                jo.addProperty("message", "nothing to load")
                jo.addProperty("mt", n.mediationType.code)
                jo.addProperty("fid", i)
                n.payload?.let { payload ->
                    jo.addProperty("payload", payload)
                }
                s1 = jo.toString()
                s2 = ""
            }
        }
        val tracker = eventScheduler as AdFreezeTracker
        // For a plain Status this reuses s1; the other kinds rebuild the text from their reason.
        tracker.setAdInfo(placement, "error") { describeStatusError(n, s1) }
        eventLogger.send(
            name = "${placement.eventPrefix}_error",
            n = l,
            err = s1,
            by = s2,
        )
    }
}
