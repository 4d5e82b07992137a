package pellevan.saykit.core

/**
 * Hands a load result to the repository, then loads the ad unit when the repository decides a
 * fetch is needed.
 */
internal suspend fun applyLoadResult(result: PreparedMediation?,
                       scheduler: RetryScheduler,
                       key: MediationType) {
        val repository = scheduler.adSpec as AdFullscreenLoadCoordinator
        val decision = if (result == null) {
            // A missing result drops the key from the active set and its snapshot.
            repository.pendingKeys = repository.pendingKeys - key
            // Keeps the snapshot's active keys equal to the repository's set after the key is
            // removed.
            repository.coordinator.availableSources = repository.pendingKeys
            repository.onAdRequested(key)
        } else {
            repository.pendingStates[key] = result
            repository.onAdRequested(key)
        }
        // Only a NeedsFetch decision calls load; any other decision does nothing here.
        if (decision == LoadDecision.NeedsFetch) {
            scheduler.load()
        }
    }
