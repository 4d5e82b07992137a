package pellevan.saykit.core

import kotlinx.coroutines.Job

/**
 * LoadScheduler's state of one loader config: its phase, counters and skip state. (ItemState is the
 * placement rules' item.)
 */
internal class LoadEntry(
    var config: AdFullscreenLoaderConfig,
    val counters: ItemCounters,
) {
    var phase: EntryPhase = IdlePhase
    var job: Job? = null
    var lastConfig: AdFullscreenLoaderConfig? = null
    var queued = false
    var closed = false
    var rebuildMark = false
    var awaitingSource = false
    var skipReason: SkipReason? = null
    var waitTicket: Int? = null
    var lastDecision: Decision? = null
    var lastResult: LoadOutcome? = null
    var armed = false
    var pendingFinish = false

    /** Max loads or max shows reached. */
    fun isFull(): Boolean =
        config.isMaxLoadsReached(counters.loads) || config.isMaxShowsReached(counters.shows)

    /** Joins a fetch while it is open. */
    fun isOpen(): Boolean = !closed

    /** A CycleOnce loader loads only until its first attempt. */
    fun isLoadable(): Boolean = config.getLoadType() != LoaderMode.CycleOnce || !counters.attempted

    fun isCycleMode(): Boolean = config.isCycling
}

/** Counters of one loader id; they outlive its entry in LoadScheduler.finished. */
internal class ItemCounters {
    var loads = 0
    var shows = 0
    var attempt = 0
    var attempted = false
    var lastResolvedSource: MediationType? = null
    val reportedLimits = HashSet<AdAttemptSkipReason>()
}

/** Phase of a loader entry: idle, waiting its start delay (WaitingStartEvent), loading, loaded, ... */
internal interface EntryPhase

internal object IdlePhase : EntryPhase

internal object FloorDelayPhase : EntryPhase

internal object CooldownPhase : EntryPhase

internal data class SlotLoadingPhase(val request: InFlightRequest) : EntryPhase

internal data class LoadedPhase(val token: Int) : EntryPhase

internal data class TimedOut(val requestId: Int) : EntryPhase

internal enum class DependencyState { Loaded, Pending, NotLoaded }

/** The last result of an entry and the fetch it belongs to. */
internal data class LoadOutcome(val state: DependencyState, val sessionId: Int)

internal sealed interface Decision

internal object ProceedDecision : Decision

internal object WaitPendingDecision : Decision

internal data class BlockedDecision(val reason: AdAttemptSkipReason, val by: String? = null) : Decision

/** Why a loader was skipped; [code] is the n of sk_loader_skipped. */
enum class AdAttemptSkipReason(val code: Int) {
    Disabled(1), MaxLoads(2), MaxShows(3), SkippedBy(4), SkipByAd(5), WaitFor(6)
}

/**
 * The id of a loaded ad that makes [config] skip: one from a network in its skip-by-ad list, of
 * its own mediation unless sbat is set.
 */
internal fun skippingAdId(config: AdFullscreenLoaderConfig, slots: SlotQueue): String? {
    val networks = config.skipByAd ?: return null
    return slots.active().firstOrNull { slot ->
        (config.skipDifferentMediation?.value == true || slot.loader.mediationType == config.mediationType) &&
            networks.any { slot.info.payload.networkName.contains(it, ignoreCase = true) }
    }?.loader?.id
}

/** A loader's state within one fetch. */
enum class AdLoadStatus { Pending, Running, Loaded, NotLoaded }
