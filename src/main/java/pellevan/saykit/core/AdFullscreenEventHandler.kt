package pellevan.saykit.core

/**
 * Routes adapter events to the LoadScheduler; most branches return early when the token no longer
 * matches the scheduler's state.
 */
internal class AdFullscreenEventHandler(
    private val receiver: LoadScheduler,
) : (AdFullscreenAdapterEvent) -> Unit {
    override fun invoke(event: AdFullscreenAdapterEvent) {
        when (event) {
            is LoadedEvent -> {
                val token = event.token
                val payload = event.payload
                // The event is ignored unless its token is still pending and the loader's slot
                // still exists.
                val pending = receiver.inFlight[token] ?: return
                val slot = receiver.entries[pending.step.loader.id] ?: return
                // A late load is still accepted if the slot timed out with this same token; loads
                // for any other token are dropped.
                val matches = when (val phase = slot.phase) {
                    is SlotLoadingPhase -> phase.request.token == token
                    is TimedOut -> phase.requestId == token
                    else -> false
                }
                if (!matches) return
                // Cancels the slot's running job now that the load has arrived.
                slot.job?.cancel()
                val spException = receiver.buildEvent(payload, pending)
                val loading = LoadingSlot(
                    token = token,
                    loader = pending.step.loader,
                    info = spException,
                    startedAt = receiver.clock.value,
                )
                receiver.loadingSlots.add(loading)
                receiver.summaryPending = false
                slot.phase = LoadedPhase(token)
                slot.counters.loads += 1
                slot.lastResult = LoadOutcome(DependencyState.Loaded, pending.step.fid)
                val session = receiver.session
                if (session != null) {
                    val slotKey = pending.step.loader.id
                    // If the pending step's fid differs from the session id, the key is only added
                    // to loaded, and only when its state is missing or NotLoaded. If they match,
                    // the key is marked loaded, Pending becomes Loaded, and the key joins running.
                    if (pending.step.fid != session.id) {
                        val current = session.states[slotKey]
                        if (current == null || current == AdLoadStatus.NotLoaded) {
                            // The contains check keeps duplicate keys out of the loaded list.
                            if (!session.loaded.contains(slotKey)) session.loaded.add(slotKey)
                        }
                    } else {
                        session.setLoaded(slotKey, true)
                        if (session.states[slotKey] == AdLoadStatus.Pending) {
                            session.states[slotKey] = AdLoadStatus.Loaded
                        }
                        session.running.add(slotKey)
                    }
                }
                receiver.eventSink(LoadedNotice(loading))
                receiver.reportLimits(slot)
                receiver.reevaluate()
            }

            is ReloadEvent -> {
                val token = event.token
                val spException = event.payload
                val pending = receiver.inFlight[token] ?: return
                val loading = receiver.loadingSlots.find(token) ?: return
                val queue = receiver.loadingSlots
                val info = receiver.buildEvent(spException, pending).copy(isCustom = true)
                // Replace the stored info in the loading queue.
                val index = queue.slots.indexOfFirst { it.token == token }
                if (index >= 0) {
                    queue.slots[index] = queue.slots[index].copy(info = info)
                    queue.onChanged()
                }
                val updated = receiver.loadingSlots.find(token)
                if (updated != null) {
                    // The notice carries the updated entry together with the info it had before
                    // the reload.
                    receiver.eventSink(ReadyNotice(updated, loading.info))
                }
            }

            is HideEvent -> {
                val token = event.token
                val reason = event.reason
                var slot: LoadEntry? = null
                val loading = receiver.loadingSlots.find(token) ?: return
                val pending = receiver.inFlight[token] ?: return
                receiver.removeToken(loading.token)
                receiver.eventSink(HiddenNotice(loading, pending, reason))
                val itemState = receiver.entries[loading.loader.id]
                // The slot is reset only if its phase still points at this token. Otherwise a
                // newer request owns it.
                if (itemState != null && itemState.phase == LoadedPhase(loading.token)) {
                    itemState.phase = IdlePhase
                    receiver.moveToFinished(itemState)
                    slot = itemState
                }
                receiver.removeMatching(loading.loader)
                if (receiver.canLoad()) {
                    receiver.beginSession()
                } else {
                    slot?.let { receiver.evaluateEntry(it) }
                    if (receiver.loadingSlots.slots.isEmpty()) {
                        // With nothing left loading, a pending load defers finishing. Otherwise a
                        // display is scheduled using the closed entry's delay.
                        if (receiver.hasLoadsInProgress()) {
                            receiver.summaryPending = true
                        } else {
                            val delay = loading.info.position
                            val request = DisplayRequest(reason, loading, pending)
                            receiver.summaryPending = false
                            receiver.eventSink(ScheduleAction(delay, request, false))
                        }
                    }
                }
                receiver.reevaluate()
            }

            is PendingLoadFailedEvent -> {
                receiver.onResponse(event.token, event.reason)
            }

            is ImpressionEvent, is ClickEvent, is RevenuePaidEvent -> {
                receiver.dispatchEvent(event)
            }

            is HiddenToken -> {
                receiver.dispatchEvent(event)
                val removed = receiver.removeToken(event.token) ?: return
                receiver.recentHidden.addLast(removed)
                // At most four removed entries are kept. Adding a fifth evicts the oldest and
                // removes matches for its loader.
                if (receiver.recentHidden.size > 4) {
                    val expired = receiver.recentHidden.removeFirst()
                    receiver.removeMatching(expired.loader)
                }
                var slot: LoadEntry? = null
                val itemState = receiver.entries[removed.loader.id]
                if (itemState != null && itemState.phase == LoadedPhase(removed.token)) {
                    itemState.phase = IdlePhase
                    receiver.moveToFinished(itemState)
                    slot = itemState
                }
                // An armed, open, cycle-mode slot that just went idle is marked pendingFinish
                // before re-evaluation.
                if (slot != null && slot.armed && !slot.closed && slot.phase == IdlePhase && slot.isCycleMode()) {
                    slot.pendingFinish = true
                }
                receiver.reevaluate()
            }

            is UserEarnedReward -> {
                receiver.dispatchEvent(event)
            }

            is DisplayedEvent -> {
                // A timeout counts against the slot only while its token is still queued. The
                // event is forwarded either way.
                val loading = receiver.loadingSlots.find(event.token)
                if (loading != null) {
                    val itemState = receiver.entries[loading.loader.id]
                    if (itemState != null) {
                        itemState.counters.shows += 1
                        receiver.rebuildSnapshot()
                        receiver.reportLimits(itemState)
                    }
                }
                receiver.dispatchEvent(event)
            }

            is ErrorEvent -> {
                // Handled the same as AdHidden: forward the event first, then remove the token and
                // reset the slot.
                receiver.dispatchEvent(event)
                val removed = receiver.removeToken(event.token) ?: return
                receiver.recentHidden.addLast(removed)
                if (receiver.recentHidden.size > 4) {
                    val expired = receiver.recentHidden.removeFirst()
                    receiver.removeMatching(expired.loader)
                }
                var slot: LoadEntry? = null
                val itemState = receiver.entries[removed.loader.id]
                if (itemState != null && itemState.phase == LoadedPhase(removed.token)) {
                    itemState.phase = IdlePhase
                    receiver.moveToFinished(itemState)
                    slot = itemState
                }
                if (slot != null && slot.armed && !slot.closed && slot.phase == IdlePhase && slot.isCycleMode()) {
                    slot.pendingFinish = true
                }
                receiver.reevaluate()
            }
        }
    }
}
