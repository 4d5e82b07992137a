/*
 * Events are plain data classes or singleton objects passed to a single callback, so a sink tells
 * them apart only by type. Session events carry a fetchId, request events an InFlightRequest, and
 * slot events a LoadingSlot. StatusSnapshot is sealed, so a when over its three cases needs no
 * else branch.
 */
package pellevan.saykit.core

import kotlin.time.Duration

/** What LoadScheduler reports to its EventSink; LoadCoordinator turns it into load analytics. */
internal interface AttemptResult

/**
 * A plain function type: each event goes to one callback, and nothing is returned to the reporter.
 */
internal typealias EventSink = (AttemptResult) -> Unit

/**
 * Only an alias, so any AttemptResult satisfies it, IgnoredEvent ones included.
 */
internal typealias TrackableAttemptResult = AttemptResult

/** Events LoadCoordinator doesn't report. */
internal interface IgnoredEvent : AttemptResult

internal data class SessionStarted(val fetchId: Int) : AttemptResult

internal data class SessionFinished(val result: SessionSummary) : AttemptResult

/**
 * Carries the same fetchId field as SessionStarted and NothingLoaded, with the fetch's loaded and
 * held lists, its elapsed kotlin Duration and its candidate count.
 */
internal data class SessionSummary(
    val fetchId: Int,
    val mode: LoadLimitMode,
    val loaded: List<String>,
    val held: List<String>,
    val finished: Boolean,
    val elapsed: Duration,
    val candidateCount: Int,
)

/** A fetch that loaded nothing new, with why. */
internal data class NothingLoaded(val fetchId: Int, val status: StatusSnapshot, val reload: Boolean) : AttemptResult

/**
 * Singletons with no data, so every report of these is the same instance.
 */
internal object SessionCompleted : AttemptResult

internal object RefreshEvent : AttemptResult

internal data class RequestSent(val request: InFlightRequest) : AttemptResult

internal data class RequestResolved(val request: InFlightRequest, val reason: LoadResult) : AttemptResult

/**
 * Has the same fields as LoadFinished and RequestResolved, but as an IgnoredEvent it is set apart
 * from them by type alone.
 */
internal data class LoadSucceeded(val request: InFlightRequest, val reason: LoadResult) : IgnoredEvent

internal data class LoadFinished(val request: InFlightRequest, val reason: LoadResult) : AttemptResult

internal data class RequestTimedOut(val request: InFlightRequest) : AttemptResult

internal data class InvalidAdUnitEvent(val request: InFlightRequest, val reason: HideReason) : AttemptResult

internal data class LimitReached(val unit: AdFullscreenLoaderConfig, val limit: AdAttemptSkipReason) : AttemptResult

/**
 * The only slot event that is an IgnoredEvent; LoadedNotice, ReloadedNotice and HiddenNotice are
 * not.
 */
internal data class AdapterEventReceived(val slot: LoadingSlot, val event: AdapterEvent) : IgnoredEvent

internal data class LoadedNotice(val slot: LoadingSlot) : AttemptResult

internal data class ReloadedNotice(val slot: LoadingSlot, val replaced: AdInfo) : AttemptResult

internal data class HiddenNotice(val slot: LoadingSlot, val request: InFlightRequest, val reason: HideReason) : AttemptResult

/** Why a fetch ended without an ad. */
internal sealed interface StatusSnapshot

/**
 * Each case keeps the request or slot that ended the fetch, while NothingToLoadStatus keeps only
 * the mediation type and an optional payload.
 */
internal data class LoadResultStatus(val reason: LoadResult, val request: InFlightRequest) : StatusSnapshot

internal data class LostAdStatus(val reason: HideReason, val loading: LoadingSlot, val request: InFlightRequest) : StatusSnapshot

internal data class NothingToLoadStatus(val mediationType: MediationType, val payload: String?) : StatusSnapshot
