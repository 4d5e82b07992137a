/*
 * Simulates loading a debug fullscreen ad for a DebugAdController. With no config it reports a
 * load failure at once. Otherwise it waits the config's load delay, then either reports a failure
 * carrying the config's error code, or builds a loaded event and ad and publishes them through the
 * controller's state holder. Each path makes exactly one state update, unless the coroutine is
 * cancelled during the delay.
 */
package pellevan.saykit.core

import kotlinx.coroutines.delay

internal class LoadDebugAdCoroutine(
    private val config: DebugAdConfig?,
    private val controller: DebugAdController,
    private val loadStart: LoadStart,
    private val visit: Int,
) {
    suspend fun run() {
        if (config == null) {
            controller.host.logger().warn(
                "[DebugAdFullscreenAdapter][load] Empty debug ads list for adUnitId=${controller.adUnitId} type=${controller.adType}"
            )
            controller.stateHolder.update(
                LoadFailedEvent(
                    controller.adUnitId,
                    controller.mediation,
                    -666,
                    "Empty debug ads list"
                )
            )
            return
        }

        delay(config.loadDelay())

        if (!config.isSuccess()) {
            controller.stateHolder.update(
                LoadFailedEvent(
                    controller.adUnitId,
                    controller.mediation,
                    config.errorCode(),
                    "debug_ad_error"
                )
            )
            return
        }

        // Maps the controller's ad type to the label carried by the loaded event; as an
        // expression, this when must cover every AdType value.
        val adType = when (controller.adType) {
            AdType.Interstitial -> "INTER"
            AdType.Rewarded -> "REWARDED"
        }
        val loadedEvent = DebugLoadedEvent(
            controller.adUnitId,
            config.network(),
            config.ssp(),
            config.revenue(),
            adType,
            controller.mediation,
            loadStart.bid,
        )
        // currentAd is set before the state update, so anything reacting to the loaded event can
        // already read it.
        controller.currentAd = DebugLoadedAd(
            config,
            loadedEvent,
            loadStart.activityProvider,
            visit,
        )
        controller.stateHolder.update(loadedEvent)
    }
}
