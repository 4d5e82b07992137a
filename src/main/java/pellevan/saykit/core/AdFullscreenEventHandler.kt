package pellevan.saykit.core

/**
 * Routes adapter events to the LoadScheduler; most branches return early when the token no longer
 * matches the scheduler's state.
 */
internal class AdFullscreenEventHandler(
    private val scheduler: LoadScheduler,
) : (AdFullscreenAdapterEvent) -> Unit {
    override fun invoke(event: AdFullscreenAdapterEvent) {
        when (event) {
            is LoadedEvent -> {
                val token = event.token
                val payload = event.payload
                // The event is ignored unless its token is still pending and the loader's entry
                // still exists.
                val pending = scheduler.inFlight[token] ?: return
                val entry = scheduler.entries[pending.step.loader.id] ?: return
                // A late load is still accepted if the entry timed out with this same token; loads
                // for any other token are dropped.
                val matches = when (val phase = entry.phase) {
                    is SlotLoadingPhase -> phase.request.token == token
                    is TimedOut -> phase.requestId == token
                    else -> false
                }
                if (!matches) return
                // Cancels the entry's running job now that the load has arrived.
                entry.job?.cancel()
                val info = scheduler.buildAdInfo(payload, pending)
                val loading = LoadingSlot(
                    token = token,
                    loader = pending.step.loader,
                    info = info,
                    loadedAt = scheduler.clock.value,
                )
                scheduler.loadingSlots.add(loading)
                scheduler.summaryPending = false
                entry.phase = LoadedPhase(token)
                entry.counters.loads += 1
                entry.lastResult = LoadOutcome(DependencyState.Loaded, pending.step.fid)
                val session = scheduler.session
                if (session != null) {
                    val slotKey = pending.step.loader.id
                    // If the pending step's fid differs from the session id, the key is only added
                    // to held, and only when its state is missing or NotLoaded. If they match,
                    // the key is marked loaded, Pending becomes Loaded, and the key joins newlyLoaded.
                    if (pending.step.fid != session.id) {
                        val current = session.states[slotKey]
                        if (current == null || current == AdLoadStatus.NotLoaded) {
                            // The contains check keeps duplicate keys out of the held list.
                            if (!session.held.contains(slotKey)) session.held.add(slotKey)
                        }
                    } else {
                        session.setLoaded(slotKey, true)
                        if (session.states[slotKey] == AdLoadStatus.Pending) {
                            session.states[slotKey] = AdLoadStatus.Loaded
                        }
                        session.newlyLoaded.add(slotKey)
                    }
                }
                scheduler.eventSink(LoadedNotice(loading))
                scheduler.reportLimits(entry)
                scheduler.reevaluate()
            }

            is ReloadEvent -> {
                val token = event.token
                val payload = event.payload
                val pending = scheduler.inFlight[token] ?: return
                val loading = scheduler.loadingSlots.find(token) ?: return
                val queue = scheduler.loadingSlots
                val info = scheduler.buildAdInfo(payload, pending).copy(isCustom = true)
                // Replace the stored info in the loading queue.
                val index = queue.slots.indexOfFirst { it.token == token }
                if (index >= 0) {
                    queue.slots[index] = queue.slots[index].copy(info = info)
                    queue.onChanged()
                }
                val updated = scheduler.loadingSlots.find(token)
                if (updated != null) {
                    // The notice carries the updated entry together with the info it had before
                    // the reload.
                    scheduler.eventSink(ReloadedNotice(updated, loading.info))
                }
            }

            is HideEvent -> {
                val token = event.token
                val reason = event.reason
                var idleEntry: LoadEntry? = null
                val loading = scheduler.loadingSlots.find(token) ?: return
                val pending = scheduler.inFlight[token] ?: return
                scheduler.removeToken(loading.token)
                scheduler.eventSink(HiddenNotice(loading, pending, reason))
                val entry = scheduler.entries[loading.loader.id]
                // The entry is reset only if its phase still points at this token. Otherwise a
                // newer request owns it.
                if (entry != null && entry.phase == LoadedPhase(loading.token)) {
                    entry.phase = IdlePhase
                    scheduler.moveToFinished(entry)
                    idleEntry = entry
                }
                scheduler.removeMatching(loading.loader)
                if (scheduler.canLoad()) {
                    scheduler.beginSession()
                } else {
                    idleEntry?.let { scheduler.evaluateEntry(it) }
                    if (scheduler.loadingSlots.slots.isEmpty()) {
                        // With nothing left loading, a pending load defers finishing. Otherwise the
                        // fetch ends with nothing loaded, under the lost ad's fetch id.
                        if (scheduler.hasLoadsInProgress()) {
                            scheduler.summaryPending = true
                        } else {
                            val fetchId = loading.info.position
                            val status = LostAdStatus(reason, loading, pending)
                            scheduler.summaryPending = false
                            scheduler.eventSink(NothingLoaded(fetchId, status, false))
                        }
                    }
                }
                scheduler.reevaluate()
            }

            is PendingLoadFailedEvent -> {
                scheduler.onResponse(event.token, event.reason)
            }

            is ImpressionEvent, is ClickEvent, is RevenuePaidEvent -> {
                scheduler.dispatchEvent(event)
            }

            is HiddenToken -> {
                scheduler.dispatchEvent(event)
                val removed = scheduler.removeToken(event.token) ?: return
                scheduler.recentHidden.addLast(removed)
                // At most four removed entries are kept. Adding a fifth evicts the oldest and
                // removes matches for its loader.
                if (scheduler.recentHidden.size > 4) {
                    val expired = scheduler.recentHidden.removeFirst()
                    scheduler.removeMatching(expired.loader)
                }
                var idleEntry: LoadEntry? = null
                val entry = scheduler.entries[removed.loader.id]
                if (entry != null && entry.phase == LoadedPhase(removed.token)) {
                    entry.phase = IdlePhase
                    scheduler.moveToFinished(entry)
                    idleEntry = entry
                }
                // An armed, open, cycle-mode entry that just went idle is marked pendingFinish
                // before re-evaluation.
                if (idleEntry != null && idleEntry.armed && !idleEntry.closed && idleEntry.phase == IdlePhase && idleEntry.isCycleMode()) {
                    idleEntry.pendingFinish = true
                }
                scheduler.reevaluate()
            }

            is UserEarnedReward -> {
                scheduler.dispatchEvent(event)
            }

            is DisplayedEvent -> {
                // A display counts against the entry only while its token is still queued. The
                // event is forwarded either way.
                val loading = scheduler.loadingSlots.find(event.token)
                if (loading != null) {
                    val entry = scheduler.entries[loading.loader.id]
                    if (entry != null) {
                        entry.counters.shows += 1
                        scheduler.rebuildSnapshot()
                        scheduler.reportLimits(entry)
                    }
                }
                scheduler.dispatchEvent(event)
            }

            is ErrorEvent -> {
                // Handled the same as AdHidden: forward the event first, then remove the token and
                // reset the entry.
                scheduler.dispatchEvent(event)
                val removed = scheduler.removeToken(event.token) ?: return
                scheduler.recentHidden.addLast(removed)
                if (scheduler.recentHidden.size > 4) {
                    val expired = scheduler.recentHidden.removeFirst()
                    scheduler.removeMatching(expired.loader)
                }
                var idleEntry: LoadEntry? = null
                val entry = scheduler.entries[removed.loader.id]
                if (entry != null && entry.phase == LoadedPhase(removed.token)) {
                    entry.phase = IdlePhase
                    scheduler.moveToFinished(entry)
                    idleEntry = entry
                }
                if (idleEntry != null && idleEntry.armed && !idleEntry.closed && idleEntry.phase == IdlePhase && idleEntry.isCycleMode()) {
                    idleEntry.pendingFinish = true
                }
                scheduler.reevaluate()
            }
        }
    }
}
