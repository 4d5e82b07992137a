/*
 * Reconciles a load coordinator's entries with a new list of loader configs and an optional
 * fetcher. sync sets the placement id, merges configs into entries (updating, reopening or
 * creating them), marks unlisted entries closed, reorders placements, registers reloaded entries
 * with the active session and resets stale pending session states. Removed entries are then
 * cancelled and moved to finished before the coordinator re-evaluates and, if loadable entries
 * just appeared, emits a refresh event.
 */
package pellevan.saykit.core

internal class StateSync(
    private val source: RetryScheduler,
    private val loaders: List<AdFullscreenLoaderConfig>?,
    private val fetcher: FullscreenFetcher?,
    private val placementId: String?,
) {
    fun sync() {
        val loadCoordinator = source.adSpec as AdFullscreenLoadCoordinator
        if (placementId != null) loadCoordinator.coordinator.placementId = placementId
        // With neither loaders nor fetcher there is nothing to merge, so only the placement id
        // changes.
        if (loaders == null && fetcher == null) return

        val coordinator = loadCoordinator.coordinator
        val hadShowable = coordinator.hasLoadableEntries()

        // Without new loaders, the current configs in placement order are reused, so a
        // fetcher-only call reapplies the existing configs.
        val effective = loaders ?: coordinator.placementOrder.mapNotNull {
            coordinator.entries[it]?.config
        }

        val deduped = coordinator.run {
            val seen = HashSet<String>()
            // Keeps the first config per id because HashSet.add returns false for repeats: ids a,
            // b, a yield a, b.
            effective.filter { seen.add(it.id) }
        }

        val reloadIds = deduped.filter { cfg ->
            val existing = coordinator.entries[cfg.id]
            // Counts as reloaded when no entry exists or the existing one is closed; open entries
            // are excluded.
            !(existing != null && !existing.closed)
        }.map { it.id }

        if (fetcher != null) {
            coordinator.fetchSettings = fetcher
        }

        for (cfg in deduped) {
            val item = coordinator.entries[cfg.id]
            if (item != null) {
                if (cfg != item.config) {
                    // True only when a cycling config is replaced by a non-cycling one; then
                    // arming is reset and a waiting start job is cancelled.
                    val wasCycling = item.config.isCycling && !cfg.isCycling
                    item.config = cfg
                    item.lastDecision = null
                    if (wasCycling) {
                        item.armed = false
                        item.pendingFinish = false
                        if (item.phase is WaitingStartEvent) {
                            item.job?.cancel()
                            item.phase = IdlePhase
                        }
                    }
                }
                item.closed = false
            } else {
                // Counters of a finished entry with the same id are carried over; otherwise fresh
                // counters start.
                val counters = coordinator.finished.remove(cfg.id) ?: ItemCounters()
                coordinator.entries[cfg.id] = LoadEntry(cfg, counters)
            }
            // The entry was just updated or created above, so getValue finds it.
            coordinator.reportLimits(coordinator.entries.getValue(cfg.id))
        }

        coordinator.rebuildSnapshot()

        val effectiveIds = deduped.map { it.id }.toSet()
        // Every entry whose id is absent from the new list, whether it was already closed or not.
        val toRemove = coordinator.entries.values.filter { it.config.id !in effectiveIds }

        // Mark all removed entries as stale
        for (item in toRemove) {
            item.closed = true
        }

        // Placement order is rebuilt from the deduplicated configs only, so removed ids drop out
        // of it.
        coordinator.placementOrder = deduped.sortedWith(PlacementComparator()).map { it.id }

        // Register the reloaded items that pass the row check with the session
        coordinator.session?.let { session ->
            val reloadItems = reloadIds.mapNotNull { id ->
                coordinator.entries[id]
            }.filter { item ->
                item.isOpen()
            }
            for (item in reloadItems) {
                session.register(item.config)
            }
        }

        // Pending session states go back to NotLoaded unless their entry is still active
        // and its unit is among the session's keys
        coordinator.session?.let { session ->
            val refreshKeys = session.states.filter { it.value == AdLoadStatus.Pending }.keys.toList()
            for (key in refreshKeys) {
                val item = coordinator.entries[key]
                if (item == null || item.closed || item.config.order !in session.stageOrders.toList()) {
                    session.states[key] = AdLoadStatus.NotLoaded
                }
            }
        }

        // Process removed items
        for (item in toRemove) {
            when (val p = item.phase) {
                is SlotLoadingPhase -> {
                    item.job?.cancel()
                    item.phase = IdlePhase
                    // A loading entry reports its attempt finished with its step's fid and 1000L
                    // instead of being moved straight to finished.
                    coordinator.onAttemptFinished(item, p.request.step.fid, 1000L)
                    continue
                }
                is WaitingStartEvent -> {
                    item.job?.cancel()
                    item.phase = IdlePhase
                    coordinator.moveToFinished(item)
                    continue
                }
                else -> {}
            }
            coordinator.moveToFinished(item)
        }

        coordinator.reevaluateIfStarted()
        coordinator.reevaluate()

        // Fires only on a transition from no loadable entries to some, while started with no
        // session and no loading slots.
        if (!hadShowable && coordinator.hasLoadableEntries() && coordinator.started &&
            coordinator.session == null && coordinator.loadingSlots.slots.isEmpty()) {
            coordinator.eventSink(RefreshEvent)
        }
    }
}
