/*
 * Schedules fullscreen ad loads over an ordered list of placements and groups each start into a
 * numbered session that walks the placements stage by stage. beginSession builds a LoadQueue from
 * the open entries. reevaluate then drives advanceSession and re-checks skipped entries, while
 * decide turns limits, skip rules and waitFor dependencies into proceed, wait or block. A
 * proceeding entry goes through startLoad, buildRequest and attemptStep, which register an
 * InFlightRequest by token and hand it to the adapter. onResponse and the timeout job resolve the
 * request, step down the floor waterfall on failure and finish through onAttemptFinished.
 * endSession emits the summary events and may start a queued session.
 */
package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds
import pellevan.shared.platform.CurrentDuration

/**
 * canLoad gates every load in evaluateEntry, priceScale can scale floor prices in buildRequest,
 * and every event is sent through eventSink.
 */
internal class LoadScheduler(
    val adapterRegistry: AdapterRegistry,
    val scope: CoroutineScope,
    val clock: CurrentDuration,
    val canLoad: () -> Boolean,
    val priceScale: (AdInfo) -> Double?,
    val eventSink: EventSink,
) {
    // Pending re-check after loading was not allowed.
    var engineTick: Job? = null
    /**
     * Attached to a request only when the step's loader has isAmazonEnabled set. Otherwise the
     * request carries null.
     */
    var amazonPayload: AmazonPayload? = null

    // Engine lifecycle.
    var session: LoadQueue? = null
    /**
     * Incremented once per new session in beginSession. It is also the attempt id whenever no
     * session is active.
     */
    var sessionSeq: Int = 0
    /**
     * Set by beginSession. evaluateEntry and reevaluateIfStarted do nothing while it is false.
     */
    var started: Boolean = false
    /**
     * Set when beginSession arrives while a session is still active. endSession reads and clears
     * it, then calls beginSession again.
     */
    var restartQueued: Boolean = false
    /**
     * Set when a session ends with nothing newly loaded while loads are still in progress.
     * reevaluate emits the deferred NothingLoaded once they drain.
     */
    var summaryPending: Boolean = false

    // Re-entrancy guard of the evaluation pass.
    var evaluating: Boolean = false
    /**
     * Set by a nested reevaluate call while a pass is running, so the running pass repeats
     * advanceSession instead of recursing into it.
     */
    var evaluateRequested: Boolean = false

    /**
     * Pre-incremented before use, so the first request token is 1 and tokens are never reused
     * within this scheduler.
     */
    var requestCounter: Int = 0
    /**
     * Source of waitTicket values. A lower ticket means the entry started waiting earlier.
     */
    var waitCounter: Int = 0
    /**
     * Holds the latest resolved or timed-out request result. createStatus prefers it, and
     * beginSession clears it for each new session.
     */
    var pendingResult: LoadResultStatus? = null

    // Placement context for this session.
    var placementId: String? = null
    /**
     * Handed to each new LoadQueue and summarised in SessionSummary when the session ends.
     */
    var fetchSettings: FullscreenFetcher = FullscreenFetcher()
    /**
     * Drives every iteration over placements here. Ids without an entry are skipped.
     */
    var placementOrder: List<String> = emptyList()
    /**
     * Mediation types expected to become available. An awaiting entry whose type is listed here
     * but not yet in the registry's mediations counts as a pending fetch.
     */
    var availableSources: Set<MediationType> = emptySet()

    // Shared scheduler state.
    val loadingSlots = SlotQueue(SnapshotRebuilder(this))

    /**
     * Written only as a whole by rebuildSnapshot, so rankedSlots can read slots, adapters and
     * pinned ids from one consistent object.
     */
    @Volatile
    var snapshot: Snapshot = Snapshot(emptyList(), emptyMap(), emptySet())

    /**
     * Live placements keyed by config id. Closed idle entries leave this map through
     * moveToFinished.
     */
    val entries = LinkedHashMap<String, LoadEntry>()
    /**
     * Requests keyed by token. Removing a token on its first response makes any later answer for
     * that token a no-op in onResponse.
     */
    val inFlight = LinkedHashMap<Int, InFlightRequest>()
    /**
     * Keeps the counters of entries moved out of entries, keyed by config id.
     */
    val finished = LinkedHashMap<String, ItemCounters>()
    /**
     * Slots no longer in loadingSlots that dispatchEvent and removeMatching still consult by token
     * or loader.
     */
    val recentHidden = ArrayDeque<LoadingSlot>()
    val decidedRequests = LinkedHashMap<Int, Any>()

    init {
        // The registry's listener is an AdFullscreenEventHandler bound to this scheduler. It is
        // installed at construction, before any load is sent.
        adapterRegistry.listener = AdFullscreenEventHandler(this)
    }

    /**
     * Only a closed entry in IdlePhase moves. An entry that is loading, cooling down or loaded
     * stays until a later call finds it idle. Its pending job is cancelled, its counters are kept
     * under its id, the snapshot is rebuilt so its pinned id drops, and adapters for both its
     * current and last config are released if unused.
     */
    fun moveToFinished(entry: LoadEntry) {
        if (entry.closed && entry.phase == IdlePhase) {
            entry.job?.cancel()
            entries.remove(entry.config.id)
            finished[entry.config.id] = entry.counters
            rebuildSnapshot()
            removeMatching(entry.config)
            entry.lastConfig?.let { removeMatching(it) }
        }
    }

    /**
     * True when some queued, open, loadable entry could still produce a load. An entry skipped for
     * adapter, permission or a reported block, a timed-out entry or a full entry does not count. A
     * Waiting entry counts unless its source has reached the timeout limit.
     */
    fun hasLoadsInProgress(): Boolean =
        entries.values.any { entry ->
            if (entry.queued && !entry.closed && entry.isLoadable()) {
                val reason = entry.skipReason
                reason != SkipReason.AdapterUnavailable &&
                    reason != SkipReason.LoadingNotAllowed &&
                    reason != SkipReason.SkipReported &&
                    entry.phase !is TimedOut &&
                    (reason != SkipReason.Waiting || !isAtTimeoutLimit(entry)) &&
                    !entry.isFull()
            } else {
                false
            }
        }

    /**
     * Cycling placements are judged by isLoadable, other placements by isOpen. Full entries never
     * count.
     */
    fun hasLoadableEntries(): Boolean =
        placementOrder.any { id ->
            val entry = entries[id]
            entry != null && !entry.isFull() &&
                (if (entry.config.isCycling) entry.isLoadable() else entry.isOpen())
        }

    /**
     * A slot counts only when its adapter is ready for that exact slot token. A ready state for
     * another token is not counted.
     */
    fun countReadySlots(): Int =
        loadingSlots.active().count { slot ->
            val adapter = adapterRegistry.adapterFor(slot.loader)
            adapter != null && adapter.state == ReadyState(slot.token) && adapter.isReady
        }

    /**
     * A fetch is pending only while this session has neither newly loaded nor preloaded ids and
     * some open placement waits for an available source whose prepared mediation is still absent.
     */
    fun hasPendingFetch(): Boolean {
        // Without an active session there is nothing to fetch for.
        val active = session ?: return false
        if (active.newlyLoaded.size + active.held.size == 0) {
            for (id in placementOrder) {
                val entry = entries[id]
                if (entry != null && entry.awaitingSource && !entry.closed && !entry.isFull()) {
                    val key = entry.config.mediationType
                    if (key in availableSources && adapterRegistry.mediations[key] == null) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * reportedLimits.add returns false for a reason already present, so each limit emits
     * LimitReached at most once per counters object.
     */
    fun reportLimits(entry: LoadEntry) {
        val config = entry.config
        for ((reason, reached) in listOf(
            AdAttemptSkipReason.MaxLoads to config.isMaxLoadsReached(entry.counters.loads),
            AdAttemptSkipReason.MaxShows to config.isMaxShowsReached(entry.counters.shows),
        )) {
            if (reached && entry.counters.reportedLimits.add(reason)) {
                eventSink.invoke(LimitReached(config, reason))
            }
        }
    }

    /**
     * Runs advanceSession under a re-entrancy guard, then re-evaluates skipped placements until a
     * pass changes no skip reason. The outer loop stops after at most placementOrder.size + 1
     * passes. With three placements, passes reaches 4 after the fourth round and 4 <= 3 ends the
     * loop. With no placements it runs once.
     */
    fun reevaluate() {
        var passes = 0
        var changed: Boolean
        do {
            // A nested call, for example from onAttemptFinished reached inside advanceSession,
            // only flags the request. It still runs the skipped re-check and the summary check
            // below.
            if (evaluating) {
                evaluateRequested = true
            } else {
                evaluating = true
                try {
                    do {
                        evaluateRequested = false
                        advanceSession()
                    } while (evaluateRequested)
                } finally {
                    // Reset in finally so an exception during advanceSession cannot leave later
                    // calls stuck on the flag.
                    evaluating = false
                }
            }
            passes++

            // Skipped placements, re-checked in priority order until nothing changes.
            val pending =
                placementOrder
                    .mapNotNull { entries[it] }
                    .filter { it.skipReason != null }
                    .sortedWith(PriorityComparator())

            changed = false
            for (otherEntry in pending) {
                // An earlier entry's evaluation in this loop may already have cleared this entry's
                // reason, and such an entry is skipped.
                val previous = otherEntry.skipReason ?: continue
                evaluateEntry(otherEntry)
                // Only the reason is compared. A Waiting entry that starts loading becomes null
                // and counts as a change, which triggers another pass.
                if (otherEntry.skipReason != previous) {
                    changed = true
                }
            }
        } while (changed && passes <= placementOrder.size)

        // A deferred summary is emitted once nothing is loading any more.
        if (summaryPending && session == null && loadingSlots.slots.isEmpty() && !hasLoadsInProgress()) {
            val seq = sessionSeq
            val status = createStatus()
            summaryPending = false
            eventSink.invoke(NothingLoaded(seq, status, false))
        }
    }

    /**
     * At most one retry tick is pending at a time. engineTick is cleared before reevaluate runs,
     * so that pass can schedule the next tick.
     */
    fun retryTimer() {
        if (engineTick != null) return
        engineTick = scope.launch {
            delay(2000L)
            engineTick = null
            reevaluate()
        }
    }

    /**
     * Re-checks every known placement in order. It only takes effect after the first beginSession.
     */
    fun reevaluateIfStarted() {
        if (started) {
            for (id in placementOrder) {
                entries[id]?.let { evaluateEntry(it) }
            }
        }
    }

    fun beginSession() {
        started = true
        // evaluateEntry ignores entries that carry rebuildMark, so clearing it lets every entry be
        // considered again.
        entries.values.forEach { it.rebuildMark = false }

        // A fresh start closes a session that has nothing left to wait for.
        val previous = session
        // A session that is done and has no outstanding fetch is closed as interrupted. That path
        // emits only SessionFinished and skips the summary and restart handling.
        if (previous != null && previous.isDone() && !hasPendingFetch()) {
            // This call is itself the new start, so an earlier queued restart is dropped before
            // the old session is closed.
            restartQueued = false
            endSession(true)
        }
        // A start arriving mid-session is queued until the session ends.
        if (session != null) {
            // The running session keeps going. endSession sees the flag and calls beginSession
            // again afterwards.
            restartQueued = true
            reevaluateIfStarted()
            reevaluate()
            return
        }

        // Collect entries in placement order, drop closed ones.
        val collected = placementOrder
            .mapNotNull { entries[it] }
            .filterNot { it.closed }
        // With no open or loaded placement, no session starts, no event is sent and sessionSeq is
        // unchanged.
        if (collected.isEmpty()) {
            return
        }

        // The counter advances only when a session really starts, so session ids increase by one
        // per SessionStarted.
        sessionSeq += 1
        val seq = sessionSeq
        pendingResult = null
        summaryPending = false
        val group = collected
            .filter { it.isOpen() }
            .map { it.config }
        val loaded = entries.values.filter { it.phase is LoadedPhase }.map { it.config.id }

        // The load queue is built from open placements only. The loaded ids include
        // every entry already in LoadedPhase, closed or not.
        val active = LoadQueue(seq, fetchSettings, group, loaded, clock.value.inWholeMilliseconds)
        // ready is set as soon as isDone reports true. advanceSession then stops loading entries
        // that have no waitFor.
        if (active.isDone()) active.ready = true
        session = active

        eventSink.invoke(SessionStarted(sessionSeq))
        reevaluateIfStarted()
        reevaluate()
    }

    /**
     * Counts every entry whose effective config, lastConfig if set and otherwise config, has the
     * same mediation type and matches count. The entry itself is included. Example: a limit of 2
     * with two timed-out entries of that type gives true. A missing mediation or a null limit
     * always gives false.
     */
    fun isAtSourceLimit(entry: LoadEntry, count: (LoadEntry) -> Boolean): Boolean {
        val requestKey = entry.config.mediationType
        val base = adapterRegistry.mediations[requestKey] ?: return false
        val capacity = base.limit() ?: return false
        val total = entries.values.count {
            val c = it.lastConfig ?: it.config
            c.mediationType == requestKey && count(it)
        }
        return total >= capacity
    }

    /**
     * Falls back to NothingToLoadStatus for the first known placement's mediation type, or Max
     * when no placement has an entry.
     */
    fun createStatus(): StatusSnapshot {
        pendingResult?.let { return it }
        val head = placementOrder
            .mapNotNull { entries[it]?.config }
            .firstOrNull()
        val sourceKey = head?.mediationType ?: MediationType.Max
        return NothingToLoadStatus(sourceKey, placementId)
    }

    /**
     * The snapshot is replaced as a whole and is volatile, so readers always see a matching set of
     * slots, adapters and pinned ids.
     */
    fun rebuildSnapshot() {
        // Tokens whose loader has no adapter are left out of the map, so rankedSlots drops those
        // slots.
        val active = loadingSlots.active()
        val shown = active
            .mapNotNull { slot -> adapterRegistry.adapterFor(slot.loader)?.let { adapter -> slot.token to adapter } }
            .toMap()
        // Pinned ids are force-impression placements that are enabled and still under their show
        // limit.
        val pinned = entries.values
            .filter { it.config.isForceImpression && !it.config.isDisabled && !it.config.isMaxShowsReached(it.counters.shows) }
            .mapTo(LinkedHashSet<String>()) { it.config.id }
        snapshot = Snapshot(active, shown, pinned)
    }

    /**
     * Guards run in order: session started, queued, not marked, open, idle and loadable. An entry
     * already resolved from its current mediation type is left alone. An unavailable adapter is
     * recorded before canLoad is consulted, and a denied load arms the 2-second retry.
     */
    fun evaluateEntry(entry: LoadEntry) {
        if (!started || !entry.queued || entry.rebuildMark || entry.closed) return
        if (entry.phase != IdlePhase || !entry.isLoadable()) return
        if (entry.counters.lastResolvedSource == entry.config.mediationType) return
        if (!adapterRegistry.isAvailable(entry.config)) {
            entry.skipReason = SkipReason.AdapterUnavailable
            return
        }
        if (!canLoad()) {
            entry.skipReason = SkipReason.LoadingNotAllowed
            retryTimer()
            return
        }
        when (val outcome = decide(entry, entry.config)) {
            ProceedDecision -> {
                if (isBlockedByFlight(entry)) {
                    // The ticket is kept while the entry stays Waiting. Example: an entry that
                    // first waits with ticket 5 keeps 5 across re-checks and only gets a new one
                    // after leaving Waiting.
                    if (entry.skipReason != SkipReason.Waiting || entry.waitTicket == null) {
                        waitCounter += 1
                        entry.waitTicket = waitCounter
                    }
                    entry.skipReason = SkipReason.Waiting
                } else {
                    startLoad(entry)
                }
            }
            WaitPendingDecision -> {
                if (entry.skipReason != SkipReason.Waiting || entry.waitTicket == null) {
                    waitCounter += 1
                    entry.waitTicket = waitCounter
                }
                entry.skipReason = SkipReason.Waiting
            }
            is BlockedDecision -> {
                // SkippedAttempt is emitted only when the block is newly reported or its decision
                // differs from the last one, so repeated re-checks of the same block stay silent.
                if (entry.skipReason != SkipReason.SkipReported || entry.lastDecision != outcome) {
                    val attempt = session?.id ?: sessionSeq
                    eventSink.invoke(SkippedAttempt(entry.config, outcome.reason, outcome.by, attempt, entry.counters.attempt))
                }
                entry.skipReason = SkipReason.SkipReported
                entry.lastDecision = outcome
            }
        }
    }

    /**
     * A source is at its timeout limit when enough entries of that mediation type sit in TimedOut.
     */
    fun isAtTimeoutLimit(entry: LoadEntry): Boolean =
        isAtSourceLimit(entry) { it.phase is TimedOut }

    /**
     * In flight here means timed out, waiting for a start delay, loading a slot, or waiting
     * between floors.
     */
    fun isBlockedByFlight(entry: LoadEntry): Boolean =
        isAtSourceLimit(entry) {
            val phase = it.phase
            phase is TimedOut || phase is WaitingStartEvent || phase is SlotLoadingPhase || phase == FloorDelayPhase
        }

    /**
     * Only arms the timer if the entry is still loading this exact request. A loader with no
     * timeout leaves no job.
     */
    fun scheduleTimeout(entry: LoadEntry, request: InFlightRequest) {
        val loading = entry.phase as? SlotLoadingPhase
        if (loading != null && loading.request.token == request.token) {
            val timeout = request.step.loader.getTimeoutMillis()
            if (timeout == null) {
                entry.job = null
                return
            }
            entry.job = scope.launch {
                delay(timeout)
                val current = entry.phase
                // Re-checked after the delay because a response or a later floor may have replaced
                // the request. The request stays in inFlight, so a late answer reaches the
                // TimedOut branch of onResponse.
                if (current is SlotLoadingPhase && current.request.token == request.token) {
                    entry.phase = TimedOut(request.token)
                    entry.lastResult = LoadOutcome(DependencyState.NotLoaded, request.step.fid)
                    session?.setLoaded(entry.config.id, false)
                    val result = LoaderTimeoutError(request.step.loader)
                    pendingResult = LoadResultStatus(result, request)
                    eventSink.invoke(RequestTimedOut(request))
                    eventSink.invoke(RequestResolved(request, result))
                    eventSink.invoke(LoadFinished(request, result))
                    reevaluate()
                }
            }
        }
    }

    /**
     * Resolves each waitFor dependency to Loaded, Pending or NotLoaded, then applies blocking
     * rules in a fixed precedence: disabled, max loads, max shows, skippedBy, skip by ad, and
     * finally waitFor mode. Any Pending dependency yields WaitPendingDecision before the mode is
     * consulted.
     */
    fun decide(entry: LoadEntry, config: AdFullscreenLoaderConfig): Decision {
        val loads = entry.counters.loads
        val shows = entry.counters.shows

        // Load state of every placement this config waits for.
        val states = ArrayList<Pair<String, DependencyState>>()
        // A config listing itself is filtered out here. Ids without an entry are skipped and later
        // resolve to NotLoaded.
        for (id in (config.waitFor ?: emptyList()).filter { it != config.id }) {
            val other = entries[id] ?: continue

            // A dependency that leads back to this config is ignored.
            val selfId = config.id
            // This is a depth-first walk from the dependency's own waitFor. If it reaches this
            // config, the dependency is left out of the states, which breaks mutual waiting.
            // Example: A depends on B and B depends on A, so neither waits on the other.
            val visited = mutableSetOf(other.config.id)
            val stack = (other.config.waitFor ?: emptyList()).toMutableList()
            var cyclic = false
            while (stack.isNotEmpty()) {
                val next = stack.removeAt(stack.lastIndex)
                if (next == selfId) {
                    cyclic = true
                    break
                }
                val nextEntry = entries[next]
                // visited.add stops revisits, so the walk ends on any dependency graph. Unknown
                // ids are not expanded.
                if (visited.add(next) && nextEntry != null) {
                    stack.addAll(nextEntry.config.waitFor ?: emptyList())
                }
            }
            if (cyclic) continue

            val phase = other.phase
            // An active phase decides directly. Idle, cooldown or timed-out entries fall back to
            // their state in the current session.
            val state = if (phase is LoadedPhase) {
                DependencyState.Loaded
            } else if (phase is WaitingStartEvent || phase is SlotLoadingPhase || phase == FloorDelayPhase) {
                DependencyState.Pending
            } else {
                when (session?.states?.get(other.config.id)) {
                    // A placement outside the session is NotLoaded unless it is cycling. A cycling
                    // one is Pending while it waits below the timeout limit, otherwise it takes
                    // its last result from this session.
                    null -> if (!other.config.isCycling) {
                        DependencyState.NotLoaded
                    } else if (other.skipReason == SkipReason.Waiting && !isAtTimeoutLimit(other)) {
                        DependencyState.Pending
                    } else {
                        val last = other.lastResult
                        if (last != null && last.sessionId == (session?.id ?: sessionSeq)) last.state else DependencyState.NotLoaded
                    }
                    AdLoadStatus.Pending -> {
                        val active = session
                        // A Pending dependency counts as pending only within the current stage.
                        // Example: with stageOrders [1, 3] at stage 0 the threshold is 1, so a
                        // dependency with order 3 resolves to NotLoaded.
                        val threshold = (if (active != null) active.stageOrders.getOrNull(active.stage) else null) ?: Int.MAX_VALUE
                        if (other.config.order <= threshold) DependencyState.Pending else DependencyState.NotLoaded
                    }
                    AdLoadStatus.Running -> DependencyState.Pending
                    AdLoadStatus.Loaded -> DependencyState.Loaded
                    // A NotLoaded dependency still waiting for a source that is expected but not
                    // yet registered is treated as Pending.
                    AdLoadStatus.NotLoaded -> if (other.awaitingSource && !other.closed && !other.isFull()) {
                        val key = other.config.mediationType
                        if (key in availableSources && adapterRegistry.mediations[key] == null) DependencyState.Pending else DependencyState.NotLoaded
                    } else {
                        DependencyState.NotLoaded
                    }
                }
            }
            states.add(id to state)
        }
        val dependencyStates = states.toMap()

        if (config.isDisabled) {
            return BlockedDecision(AdAttemptSkipReason.Disabled)
        }
        if (config.isMaxLoadsReached(loads)) {
            return BlockedDecision(AdAttemptSkipReason.MaxLoads)
        }
        if (config.isMaxShowsReached(shows)) {
            return BlockedDecision(AdAttemptSkipReason.MaxShows)
        }
        // Picks the first listed id that currently has an active loading slot.
        val skippedBy = (config.skippedBy ?: emptyList()).firstOrNull { id ->
            loadingSlots.active().any { it.loader.id == id }
        }
        if (skippedBy != null) {
            return BlockedDecision(AdAttemptSkipReason.SkippedBy, skippedBy)
        }
        val skippingAd = skippingAdId(config, loadingSlots)
        if (skippingAd != null) {
            return BlockedDecision(AdAttemptSkipReason.SkipByAd, skippingAd)
        }
        val dependencies = config.waitFor ?: emptyList()
        // Ids absent from the map, including the config's own id, unknown ids and cyclic
        // dependencies, count as NotLoaded.
        val resolved = dependencies.map { dependencyStates[it] ?: DependencyState.NotLoaded }
        if (DependencyState.Pending in resolved) {
            return WaitPendingDecision
        }
        val loadedDependency = dependencies.zip(resolved).firstOrNull { it.second == DependencyState.Loaded }?.first
        // AnyResult always proceeds. AnyLoaded needs at least one loaded dependency, and an empty
        // list proceeds. NoneLoaded is blocked by the first loaded dependency.
        return when (config.waitForMode) {
            WaitForMode.AnyResult -> ProceedDecision
            WaitForMode.AnyLoaded -> if (dependencies.isNotEmpty() && loadedDependency == null) {
                BlockedDecision(AdAttemptSkipReason.WaitFor, dependencies.first())
            } else {
                ProceedDecision
            }
            WaitForMode.NoneLoaded -> if (loadedDependency == null) {
                ProceedDecision
            } else {
                BlockedDecision(AdAttemptSkipReason.WaitFor, loadedDependency)
            }
        }
    }

    /**
     * Clears skip and wait state and records the config used, which later selects adapters to
     * release. Without a start delay the request is built at once.
     */
    fun startLoad(entry: LoadEntry) {
        entry.counters.attempted = true
        entry.skipReason = null
        entry.waitTicket = null
        val config = entry.config
        entry.lastConfig = config
        val attemptId = session?.id ?: sessionSeq
        // With a start delay, the entry sits in WaitingStartEvent. After the delay it is decided
        // again, because limits or skips may have changed. Anything short of a block, including
        // waiting, still sends the request.
        val delayMs = config.startDelay ?: 0L
        if (delayMs <= 0L) {
            buildRequest(entry, config, attemptId)
            return
        }
        entry.phase = WaitingStartEvent(attemptId)
        entry.job = scope.launch {
            delay(delayMs)
            // The phase check skips the work if the entry left WaitingStartEvent during the delay.
            if (entry.phase is WaitingStartEvent) {
                val decision = decide(entry, config)
                if (decision !is BlockedDecision) {
                    buildRequest(entry, config, attemptId)
                } else {
                    entry.phase = IdlePhase
                    eventSink.invoke(SkippedAttempt(config, decision.reason, decision.by, attemptId, entry.counters.attempt))
                    // A block after the delay finishes the attempt as not loaded in the session.
                    // Only cycling entries keep the reported skip so they are not re-reported.
                    session?.setLoaded(config.id, false)
                    if (entry.config.isCycling) {
                        entry.skipReason = SkipReason.SkipReported
                        entry.lastDecision = decision
                    }
                    moveToFinished(entry)
                    reevaluate()
                }
            }
        }
    }

    /**
     * Records a not-loaded result for this attempt id and returns an active phase to IdlePhase.
     * Loaded or cooldown phases are kept. The entry is marked not loaded in the session, cycling
     * entries not yet resolved from their source cool down for reloadDelay, and finished entries
     * are retired before a new evaluation pass.
     */
    fun onAttemptFinished(entry: LoadEntry, fid: Int, reloadDelay: Long) {
        entry.lastResult = LoadOutcome(DependencyState.NotLoaded, fid)
        val phase = entry.phase
        if (phase is WaitingStartEvent || phase is SlotLoadingPhase || phase == FloorDelayPhase) {
            entry.phase = IdlePhase
        }
        session?.setLoaded(entry.config.id, false)
        // scheduleWait switches to CooldownPhase, so the moveToFinished call below keeps the entry
        // until the cooldown ends.
        if (entry.config.isCycling && entry.phase == IdlePhase &&
            entry.counters.lastResolvedSource != entry.config.mediationType
        ) {
            scheduleWait(entry, reloadDelay)
        }
        moveToFinished(entry)
        entry.lastConfig?.let { removeMatching(it) }
        reevaluate()
    }

    /**
     * Reads only the volatile snapshot. Slots are ordered by the comparator chain and kept only
     * while their adapter is ready for the slot's token.
     */
    fun rankedSlots(valueOf: (AdInfo) -> Number): ArrayList<RankedSlot> {
        val current = snapshot
        val pinned = current.pinnedIds
        val ranked = current.ordered.map { slot ->
            RankedSlot(slot, valueOf(slot.info).toDouble(), pinned.contains(slot.loader.id))
        }
        val result = ArrayList<RankedSlot>()
        for (item in ranked.sortedWith(RankingComparator(PriorityThenComparator(ValueComparator(PinnedComparator()))))) {
            val slot = item.slot
            val adapter = current.liveByToken[slot.token]
            if (adapter != null && adapter.state == ReadyState(slot.token) && adapter.isReady) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Walks placements of the current stage, deciding each Pending one, and repeats the scan while
     * the session states keep changing. When nothing of the stage is Pending or Running it
     * advances the stage. After the last stage it ends the session unless a fetch is pending.
     */
    fun advanceSession() {
        val sessionId = session?.id ?: return
        while (true) {
            // Calls inside the loop may end or replace the session. The loop stops as soon as the
            // session id differs from the one it started with.
            val active = session?.takeIf { it.id == sessionId } ?: return
            if (active.stageOrders.isEmpty()) {
                endSession(false)
                return
            }
            // A stage beyond the list lifts the order limit entirely.
            val threshold = active.stageOrders.getOrNull(active.stage) ?: Int.MAX_VALUE
            while (true) {
                // Copy of the states, compared after the scan to decide whether another scan is
                // needed.
                val before = session?.states?.toMap()
                for (id in placementOrder) {
                    val entry = entries[id] ?: continue
                    // Only entries still Pending in this session and within the stage's order
                    // limit are handled.
                    if (session?.states?.get(id) != AdLoadStatus.Pending || entry.config.order > threshold) continue
                    session?.let { if (it.isDone()) it.ready = true }
                    val entryId = entry.config.id
                    if (entry.closed || entry.counters.lastResolvedSource == entry.config.mediationType) {
                        session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                        continue
                    }
                    if (!adapterRegistry.isAvailable(entry.config)) {
                        // The entry keeps waiting for its source unless the session is ready and
                        // it has no waitFor. An awaiting entry keeps hasPendingFetch true.
                        entry.awaitingSource = !(session?.ready == true && entry.config.waitFor.isNullOrEmpty())
                        session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                        continue
                    }
                    entry.awaitingSource = false
                    val phase = entry.phase
                    // An already loaded ad counts as Loaded and is recorded once in held.
                    if (phase is LoadedPhase) {
                        session?.let {
                            it.states[entryId] = AdLoadStatus.Loaded
                            if (!it.held.contains(entryId)) {
                                it.held.add(entryId)
                            }
                        }
                        continue
                    }
                    // Any other active phase belongs to an earlier attempt, so this session treats
                    // the entry as not loaded.
                    if (phase != IdlePhase) {
                        session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                        continue
                    }
                    if (session?.ready == true && entry.config.waitFor.isNullOrEmpty()) {
                        if (entry.config.isCycling) {
                            session?.states?.remove(entryId)
                        } else {
                            session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                        }
                        continue
                    }
                    // Cycling entries leave the session's tracking and go through evaluateEntry.
                    // Their loads are never marked Running here.
                    if (entry.config.isCycling) {
                        session?.states?.remove(entryId)
                        entry.queued = true
                        evaluateEntry(entry)
                        continue
                    }
                    when (val decision = decide(entry, entry.config)) {
                        ProceedDecision -> {
                            if (isBlockedByFlight(entry)) {
                                // A source busy with other requests leaves the entry Pending for a
                                // later scan. It is given up only once the timeout limit is
                                // reached.
                                if (isAtTimeoutLimit(entry)) {
                                    session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                                }
                            } else {
                                session?.let {
                                    it.states[entryId] = AdLoadStatus.Running
                                    it.loadStarted = true
                                }
                                startLoad(entry)
                            }
                        }
                        // The entry stays Pending and is decided again on a later scan.
                        WaitPendingDecision -> Unit
                        is BlockedDecision -> {
                            entry.counters.attempted = true
                            session?.states?.put(entryId, AdLoadStatus.NotLoaded)
                            eventSink.invoke(
                                SkippedAttempt(entry.config, decision.reason, decision.by, session?.id ?: sessionSeq, entry.counters.attempt)
                            )
                        }
                    }
                }

                // Scan again while the pass still changes the session's states.
                val current = session
                // Another scan follows while any state changed.
                if (current != null && current.id == sessionId && current.states.toMap() != before) continue

                if (!hasPendingFetch()) {
                    session?.let { if (it.isDone()) it.ready = true }
                }
                val queue = session?.takeIf { it.id == sessionId } ?: return
                // Any Pending or Running entry within the current stage keeps the session on this
                // stage until a later reevaluate.
                for ((key, status) in queue.states) {
                    if (status != AdLoadStatus.Pending && status != AdLoadStatus.Running) continue
                    val order = entries[key]?.config?.order ?: Int.MAX_VALUE
                    if (order <= (queue.stageOrders.getOrNull(queue.stage) ?: Int.MAX_VALUE)) return
                }
                // On the last stage the session ends only when nothing is Pending or Running and
                // no fetch is outstanding.
                if (queue.stage + 1 >= queue.stageOrders.size) {
                    if (queue.states.values.any { it == AdLoadStatus.Pending || it == AdLoadStatus.Running }) return
                    if (!hasPendingFetch()) {
                        endSession(false)
                    }
                    return
                }
                // Current stage is done: move on to the next one.
                queue.stage++
                break
            }
        }
    }

    /**
     * An interrupted end only emits SessionFinished. Otherwise the outcome decides between
     * NothingLoaded, SessionCompleted, a deferred summary and a restart.
     */
    fun endSession(interrupted: Boolean) {
        val active = session ?: return
        // Cleared before any event is emitted, so handlers and a restarted beginSession see no
        // active session.
        session = null
        val summary = SessionSummary(
            active.id,
            active.fetchSettings.toSummary(),
            active.newlyLoaded.toList(),
            active.held.toList(),
            active.isDone(),
            clock.value - active.startedAtMs.milliseconds,
            countReadySlots(),
        )
        eventSink.invoke(SessionFinished(summary))
        if (interrupted) return

        val restart = restartQueued
        restartQueued = false
        // If any newly loaded ad exists, a queued restart becomes a reload. NothingLoaded is
        // emitted only when nothing was newly loaded. SessionCompleted is emitted when something
        // loaded and no reload follows.
        if (!active.isDone() && active.loadStarted) {
            // Example: with a restart queued, zero newly loaded and two held ids, reload is true,
            // NothingLoaded carries true, and beginSession follows.
            val reload = restart && active.newlyLoaded.size + active.held.size > 0
            if (active.newlyLoaded.size == 0) {
                val seq = active.id
                val status = createStatus()
                summaryPending = false
                eventSink.invoke(NothingLoaded(seq, status, reload))
            } else if (!reload) {
                eventSink.invoke(SessionCompleted)
            }
            if (reload) {
                beginSession()
            }
        } else {
            // When nothing was newly loaded and no slot is held, NothingLoaded is emitted now if
            // no load can still progress, or deferred through summaryPending otherwise. It is
            // skipped entirely when no load ever started and nothing is loadable.
            if (active.newlyLoaded.size == 0 && loadingSlots.slots.isEmpty()) {
                if (!hasLoadsInProgress()) {
                    if (!active.loadStarted && !hasLoadableEntries()) {
                        return
                    }
                    val seq = active.id
                    val status = createStatus()
                    summaryPending = false
                    eventSink.invoke(NothingLoaded(seq, status, false))
                    return
                }
                summaryPending = true
            }
            if (restart) {
                beginSession()
            }
        }
    }

    /**
     * Explicit floors are used as they are. Without floors but with coefficients, a slot's
     * effective CPM times 1000 is scaled by priceScale and each coefficient. Example: an effective
     * CPM of 0.002 gives 2.0, and a factor of 1.5 with coefficients [1.2, 0.8] gives prices [3.6,
     * 2.4].
     */
    fun buildRequest(entry: LoadEntry, config: AdFullscreenLoaderConfig, fid: Int) {
        val floors = config.floors ?: emptyList()
        val coefficients = config.getCoefficientList()
        val plan = if (floors.isEmpty() && coefficients.isNotEmpty()) {
            val picked = loadingSlots.select(config.getFloorType(), config.floorSource ?: emptyList())
            // With no slot to base prices on, the plan keeps the empty floor list.
            if (picked == null) {
                AdPlan(floors, null, null, null)
            } else {
                val cpm = with(AdJsonMapper) { picked.info.payload.effectiveCpm() } * 1000.0
                val scaled = priceScale(picked.info)
                // A null, non-positive or exactly 1.0 scale is treated as no factor.
                val factor = if (scaled != null && scaled > 0.0 && scaled != 1.0) scaled else null
                val prices = coefficients.map { (factor ?: 1.0) * cpm * it.toDouble() }
                AdPlan(prices, cpm, factor, picked.info)
            }
        } else {
            AdPlan(floors, null, null, null)
        }

        // The next attempt number. counters.attempt itself is only raised once the adapter accepts
        // the first request.
        val attempt = entry.counters.attempt + 1
        val start = clock.value
        attemptStep(entry, AdFullscreenAttemptStep(config, plan, 0, fid, attempt, start, placementId))
    }

    /**
     * Sends one floor of an attempt. A missing adapter or a refused load finishes the attempt at
     * once with a 1000 ms reload delay.
     */
    fun attemptStep(entry: LoadEntry, step: AdFullscreenAttemptStep) {
        val adapter = adapterRegistry.adapterFor(step.loader)
        if (adapter == null) {
            entry.phase = IdlePhase
            onAttemptFinished(entry, step.fid, 1000L)
            return
        }
        requestCounter += 1
        val requestId = requestCounter
        val request = InFlightRequest(step, requestId, clock.value)
        // Registered before adapter.load, so a response delivered during that call still finds its
        // request.
        inFlight[requestId] = request
        entry.phase = SlotLoadingPhase(request)
        val floor = request.price()
        val debug = AdDebugPayload(
            request.format(),
            request.price()?.toFloat(),
        )
        val amazon = if (step.loader.isAmazonEnabled) amazonPayload else null
        val accepted = adapter.load(TokenRequest(requestId, floor, debug, amazon))
        if (!accepted) {
            inFlight.remove(requestId)
            entry.phase = IdlePhase
            onAttemptFinished(entry, step.fid, 1000L)
            return
        }
        // maxOf keeps the counter from moving backwards across the floors of one attempt.
        entry.counters.attempt = maxOf(entry.counters.attempt, step.attempt)
        eventSink.invoke(RequestSent(request))
        // The timer starts only for accepted requests, after RequestSent.
        scheduleTimeout(entry, request)
    }

    /**
     * Tokens not in inFlight are ignored, so a duplicate or late response for a removed token does
     * nothing.
     */
    fun onResponse(token: Int, result: LoadResult) {
        val request = inFlight.remove(token) ?: return
        eventSink.invoke(SdkLoadFailed(request, result))
        val entry = entries[request.step.loader.id] ?: return
        val current = entry.phase

        // Late answer to a request that already timed out.
        if (current is TimedOut && current.requestId == token) {
            // A success that arrives after the timeout still marks the source as resolved and
            // emits LoadSucceeded. The attempt then finishes with the loader's cycle delay.
            if (result.isSuccess()) {
                entry.counters.lastResolvedSource = request.step.loader.mediationType
                eventSink.invoke(LoadSucceeded(request, result))
            }
            entry.phase = IdlePhase
            val step = request.step
            onAttemptFinished(entry, step.fid, step.loader.getCycleDelayMillis())
            return
        }

        // A response for a token the entry no longer waits on goes no further.
        if (current is SlotLoadingPhase && current.request.token == token) {
            // Cancels the timeout job for this request.
            entry.job?.cancel()
            pendingResult = LoadResultStatus(result, request)
            eventSink.invoke(RequestResolved(request, result))
            if (result.isSuccess()) {
                entry.counters.lastResolvedSource = request.step.loader.mediationType
                eventSink.invoke(LoadSucceeded(request, result))
            }

            // Next floor of the waterfall, if any is left.
            val step = request.step
            val nextIndex = step.floorIndex + 1
            // Example: with three prices, floorIndex 2 has no next floor, so the attempt finishes.
            val next = if (nextIndex < step.plan.prices.size) {
                AdFullscreenAttemptStep(step.loader, step.plan, nextIndex, step.fid, step.attempt, step.attemptStartedAt, step.payload)
            } else {
                null
            }

            // Only a failure moves down the waterfall. The next floor keeps the same fid and
            // attempt, optionally after floorDelay in FloorDelayPhase.
            if (!result.isSuccess() && next != null) {
                val wait = request.step.loader.floorDelay ?: 0L
                if (wait <= 0L) {
                    attemptStep(entry, next)
                    return
                }
                // The entry waits in FloorDelayPhase for the delay. Anything that changes the
                // phase meanwhile cancels the next floor.
                entry.phase = FloorDelayPhase
                entry.job = scope.launch {
                    delay(wait)
                    // The floor runs only if nothing moved the entry out of FloorDelayPhase during
                    // the wait.
                    if (entry.phase == FloorDelayPhase) {
                        attemptStep(entry, next)
                    }
                }
                return
            }
            // Reached on success or after the last floor failed. Both finish the attempt with the
            // loader's cycle delay.
            eventSink.invoke(LoadFinished(request, result))
            val done = request.step
            onAttemptFinished(entry, done.fid, done.loader.getCycleDelayMillis())
        }
    }

    /**
     * Puts the entry into CooldownPhase for delayMs. If it is still cooling down afterwards, it
     * returns to IdlePhase, is retired if closed, and is evaluated again.
     */
    fun scheduleWait(entry: LoadEntry, delayMs: Long) {
        entry.phase = CooldownPhase
        entry.job = scope.launch {
            delay(delayMs)
            if (entry.phase == CooldownPhase) {
                entry.phase = IdlePhase
                moveToFinished(entry)
                evaluateEntry(entry)
                reevaluate()
            }
        }
    }

    /**
     * Looks up the token in live slots first, then the most recent hidden slot. Events for unknown
     * tokens are dropped.
     */
    fun dispatchEvent(event: AdFullscreenAdapterEvent) {
        val slot = loadingSlots.find(event.token)
            ?: recentHidden.lastOrNull { it.token == event.token }
            ?: return
        eventSink.invoke(AdapterEventReceived(slot, event))
    }

    /**
     * Clears the token from in-flight and decided maps and from the slot queue. onChanged runs
     * even when no slot matched.
     */
    fun removeToken(token: Int): LoadingSlot? {
        inFlight.remove(token)
        decidedRequests.remove(token)
        val slots = loadingSlots
        slots.index.remove(token)
        val position = slots.slots.indexOfFirst { it.token == token }
        val removed = if (position < 0) null else slots.slots.removeAt(position)
        slots.onChanged.invoke()
        return removed
    }

    /**
     * Releases the registry adapter for this id and mediation type only when no open entry, active
     * request, slot or hidden slot still uses it, and only while the adapter is idle.
     */
    fun removeMatching(config: AdFullscreenLoaderConfig) {
        val matches = { other: AdFullscreenLoaderConfig ->
            other.id == config.id && other.mediationType == config.mediationType
        }

        val current = entries[config.id]
        if (current != null) {
            if (!current.closed && matches(current.config)) return
            val phase = current.phase
            if (phase is TimedOut || phase is WaitingStartEvent || phase is SlotLoadingPhase || phase == FloorDelayPhase) {
                val last = current.lastConfig
                if (last != null && matches(last)) return
            }
        }
        if (loadingSlots.slots.any { matches(it.loader) }) return
        if (recentHidden.any { matches(it.loader) }) return

        // Drop the registry's adapter once nothing refers to it and it holds no ad.
        val key = AdapterKey(config)
        val adapter = adapterRegistry.adapters[key]
        if (adapter?.state == IdleState) {
            adapterRegistry.adapters.remove(key)
        }
    }

    /**
     * floorIndex is reported only when the request had a price, and the coefficient only when the
     * plan was derived from a base CPM. Example: floorIndex 1 with coefficients [1.2, 0.8] reports
     * 0.8.
     */
    fun buildAdInfo(payload: AdPayload, request: InFlightRequest): AdInfo {
        val format = request.format()
        val fid = request.step.fid
        val requestedAt = request.requestedAt
        val now = clock.value
        val price = request.price()?.toFloat()
        val floorIndex = if (request.price() == null) null else request.step.floorIndex
        val step = request.step
        val placement = step.payload
        val coefficient = if (step.plan.baseCpm == null) {
            null
        } else {
            step.loader.getCoefficientList().getOrNull(request.step.floorIndex)
        }
        val factor = request.step.plan.factor?.toFloat()
        val loader = request.step.loader
        val plan = request.step.plan
        val waterfall = WaterfallInfo(
            loader.order,
            loader.getLoadType().code,
            loader.getFloorType().code,
            plan.baseCpm,
            coefficient,
            plan.factor,
            request.step.attempt,
            loader.tag,
        )
        return AdInfo(
            payload,
            format,
            fid,
            requestedAt,
            now,
            price,
            floorIndex,
            placement,
            coefficient?.toFloat(),
            factor,
            waterfall,
        )
    }
}
