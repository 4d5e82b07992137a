package pellevan.saykit.core

import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.delay

internal class LoadDebugAdCoroutine(
    private val config: DebugAdConfig?,
    private val request: DebugAdController,
    private val adContext: AddEntryContinuation,
    private val index: Int,
) {
    suspend fun run() {
        // With no config, the load fails at once with code -666 and skips the delay.
        if (config == null) {
            (request.host.logger() as DefaultLogger).warn(
                "[DebugAdFullscreenAdapter][load] Empty debug ads list for adUnitId=${request.adUnitId} type=${request.adType}"
            )
            request.stateHolder.update(
                LoadFailedEvent(
                    request.adUnitId,
                    request.mediation,
                    -666,
                    "Empty debug ads list"
                )
            )
            return
        }

        // The configured delay runs before either the success or the failure is reported.
        delay(config.loadDelay())

        if (!config.isSuccess()) {
            request.stateHolder.update(
                LoadFailedEvent(
                    request.adUnitId,
                    request.mediation,
                    config.errorCode(),
                    "debug_ad_error"
                )
            )
            return
        }

        // Only ordinals 0 and 1 are mapped; any other ad type throws.
        val adType = when (request.adType.ordinal) {
            0 -> "INTER"
            1 -> "REWARDED"
            else -> throw NoWhenBranchMatchedException()
        }
        val loadedEvent = DebugLoadedEvent(
            request.adUnitId,
            config.network(),
            config.ssp(),
            config.revenue(),
            adType,
            request.mediation,
            adContext.bid,
        )
        // loadedAd is set before the state update, so anything reacting to the LoadedEvent can
        // already read it.
        request.currentAd = DebugLoadedAd(
            config,
            loadedEvent,
            adContext.activityProvider,
            index,
        )
        request.stateHolder.update(loadedEvent)
    }
}
