package pellevan.saykit.core

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

class RetryScheduler internal constructor(
    internal val adSpec: LoaderStore,
    internal val host: AppContainer,
) : Retryable, LoaderDependencies by host {
    var retryJob: Job? = null
    var started = false
    var paused = false
    internal var backoffLevel = 1

    fun load() {
        if (loader.adType == AdType.Interstitial &&
            (settings() as SettingsProviderImpl).config.disableInterstitial
        ) {
            return
        }
        scope().launch { loadAd(this@RetryScheduler) }
    }

    fun scheduleRetry() {
        // Cancelling first leaves at most one retry pending.
        retryJob?.cancel()
        // Doubles up to 41: 2, 4, 8, 16, 32, 41. Once at 41 it stays there (82 is capped to 41).
        backoffLevel = (backoffLevel shl 1).coerceAtMost(41)
        retryJob = scope().launch { RetryDelayJob(false, this@RetryScheduler).execute() }
    }

    /** The ad type's loading, as AdManager reads it. */
    internal val loader: AdFullscreenLoadCoordinator
        get() = adSpec as AdFullscreenLoadCoordinator

    /**
     * A load event of this ad type: reported as load analytics; a fetch that ended with nothing
     * loaded is retried with back-off, and a loaded ad resets the back-off.
     */
    internal fun onLoadEvent(event: AttemptResult) {
        loader.trackAnalytics(event)
        when (event) {
            is NothingLoaded -> if (!event.reload) scheduleRetry()
            is LoadedNotice -> backoffLevel = 1
            is AdapterEventReceived -> host.adShowController().let { scope().launch { it.onAdEvent(loader.adType, event.slot, event.event) } }
        }
    }

    /** This ad type's loaded ads (FullscreenAdLoaded), for the show controller. */
    val loadResults: Flow<FullscreenEvent>
        get() = loader.loadEnvironment.messageBus.events.filter { it is FullscreenAdLoaded && it.type == loader.adType }
}
