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
                val pending = receiver.pendingRequests[token] ?: return
                val slot = receiver.entries[pending.step.loader.key()] ?: return
                // A late load is still accepted if the slot timed out with this same token; loads
                // for any other token are dropped.
                val matches = when (val phase = slot.phase) {
                    is SlotLoadingPhase -> phase.request.token == token
                    is TimedOut -> phase.token == token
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
                receiver.tokenQueue.add(loading)
                receiver.finishPending = false
                slot.phase = SlotRequestedPhase(token)
                slot.rowLimit.loaded += 1
                slot.record = LoadRecord(LoadState.Loaded, pending.step.fid)
                val session = receiver.session
                if (session != null) {
                    val slotKey = pending.step.loader.key()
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
                receiver.dispatchEvent(LoadedNotice(loading))
                receiver.reportMaxReached(slot)
                receiver.reevaluate()
            }

            is ReloadEvent -> {
                val token = event.token
                val spException = event.request
                val pending = receiver.pendingRequests[token] ?: return
                val loading = receiver.tokenQueue.find(token) ?: return
                val queue = receiver.tokenQueue
                val info = receiver.buildInfo(spException, pending).copy(reloaded = true)
                // Replace the stored info in the loading queue and, if present, in the shown queue.
                val index = queue.loading.indexOfFirst { it.token == token }
                if (index >= 0) {
                    queue.loading[index] = queue.loading[index].copy(info = info)
                    val shownIndex = queue.shown.indexOfFirst { it.token == token }
                    if (shownIndex >= 0) {
                        queue.shown[shownIndex] = queue.shown[shownIndex].copy(info = info)
                    }
                    queue.onChanged()
                }
                val updated = receiver.tokenQueue.find(token)
                if (updated != null) {
                    // The notice carries the updated entry together with the info it had before
                    // the reload.
                    receiver.dispatchEvent(ReadyNotice(updated, loading.info))
                }
            }

            is SourceClosed -> {
                val token = event.token
                val reason = event.reason
                var slot: ItemState? = null
                val loading = receiver.tokenQueue.find(token) ?: return
                // Cancelled tokens produce no hide handling.
                if (receiver.tokenQueue.cancelled.contains(token)) return
                val pending = receiver.pendingRequests[token] ?: return
                receiver.removeToken(loading.token)
                receiver.dispatchEvent(HiddenNotice(loading, pending, reason))
                val itemState = receiver.entries[loading.loader.key()]
                // The slot is reset only if its phase still points at this token. Otherwise a
                // newer request owns it.
                if (itemState != null && itemState.phase == SlotRequestedPhase(loading.token)) {
                    itemState.phase = IdlePhase
                    receiver.moveToFinished(itemState)
                    slot = itemState
                }
                receiver.removeMatching(loading.loader)
                if (receiver.canLoad()) {
                    receiver.beginSession()
                } else {
                    slot?.let { receiver.evaluateEntry(it) }
                    if (receiver.tokenQueue.loading.isEmpty()) {
                        // With nothing left loading, a pending load defers finishing. Otherwise a
                        // display is scheduled using the closed entry's delay.
                        if (receiver.hasPendingLoad()) {
                            receiver.finishPending = true
                        } else {
                            val delay = loading.info.delay
                            val request = DisplayRequest(reason, loading, pending)
                            receiver.finishPending = false
                            receiver.dispatchEvent(ScheduleAction(delay, request, false))
                        }
                    }
                }
                receiver.reevaluate()
            }

            is ShowRequestEvent -> {
                receiver.onResponse(event.token, event.reason)
            }

            is AdShown, is AdClick -> {
                receiver.forwardEvent(event)
            }

            is AdHidden -> {
                receiver.forwardEvent(event)
                val removed = receiver.removeToken(event.token) ?: return
                receiver.recentTokens.addLast(removed)
                // At most four removed entries are kept. Adding a fifth evicts the oldest and
                // removes matches for its loader.
                if (receiver.recentTokens.size > 4) {
                    val expired = receiver.recentTokens.removeFirst()
                    receiver.removeMatching(expired.loader)
                }
                var slot: ItemState? = null
                val itemState = receiver.entries[removed.loader.key()]
                if (itemState != null && itemState.phase == SlotRequestedPhase(removed.token)) {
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
                receiver.forwardEvent(event)
            }

            is TimeoutEvent -> {
                // A timeout counts against the slot only while its token is still queued. The
                // event is forwarded either way.
                val loading = receiver.tokenQueue.find(event.token)
                if (loading != null) {
                    val itemState = receiver.entries[loading.loader.key()]
                    if (itemState != null) {
                        itemState.rowLimit.timeouts += 1
                        receiver.rebuildSnapshot()
                        receiver.reportMaxReached(itemState)
                    }
                }
                receiver.forwardEvent(event)
            }

            is AdError -> {
                // Handled the same as AdHidden: forward the event first, then remove the token and
                // reset the slot.
                receiver.forwardEvent(event)
                val removed = receiver.removeToken(event.token) ?: return
                receiver.recentTokens.addLast(removed)
                if (receiver.recentTokens.size > 4) {
                    val expired = receiver.recentTokens.removeFirst()
                    receiver.removeMatching(expired.loader)
                }
                var slot: ItemState? = null
                val itemState = receiver.entries[removed.loader.key()]
                if (itemState != null && itemState.phase == SlotRequestedPhase(removed.token)) {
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
