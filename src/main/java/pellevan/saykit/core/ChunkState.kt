package pellevan.saykit.core

import kotlin.time.Duration

interface ChunkTrackingApi
interface ChunkStateApi
interface InterstitialLostTracker

/** What ChunkTracker reads from the container. */
interface ChunkTrackerDependencies {
    val chunkState: ChunkStateApi
    val analyticsTracker: AnalyticsTracker
    val interstitialLostTracker: InterstitialLostTracker
}

/** The current chunk (level segment): the session settings' chunk marks, on the session stopwatch's clock. */
class ChunkState(@JvmField val delegate: AppContainer) : ChunkStateApi {
    class ChunkInfo(@JvmField val id: String?, @JvmField val position: Int, @get:JvmName("getDuration") val duration: Duration)

    /** The chunk with an index above 0 and a start, with its time played up to its pause or now; else null. */
    val currentChunk: ChunkInfo?
        get() {
            val settings = delegate.sessionSettings as SessionConfig
            val index = settings.chunkIndex.value
            val start = settings.chunkStartedAt.value ?: return null
            return if (index > 0) ChunkInfo(settings.chunkId.value, index, elapsedBetween(start, settings.chunkPausedAt.value)) else null
        }

    @JvmName("elapsedSince")
    fun elapsedSince(mark: Duration): Duration = delegate.stopwatch.elapsed - mark

    /** From [start] to [end], or to now without an end. */
    @JvmName("elapsedBetween")
    fun elapsedBetween(start: Duration, end: Duration?): Duration = (end ?: delegate.stopwatch.elapsed) - start
}

/** Watches for an interstitial "lost" after a show; each chunk start begins a new watch. */
class AdInterstitialLostTracker(@JvmField val delegate: AppContainer) : InterstitialLostTracker {
    var isTracking = false
    var interstitialShown = false
    var shownAt: Duration? = null

    fun restart() {
        isTracking = false
        interstitialShown = false
        shownAt = null
    }
}
