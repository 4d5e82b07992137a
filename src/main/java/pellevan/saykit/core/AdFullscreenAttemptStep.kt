/*
 * Immutable value record of one fullscreen ad attempt; being a data class gives it equality and
 * copy.
 */
package pellevan.saykit.core

import kotlin.time.Duration

internal data class AdFullscreenAttemptStep(
    val loader: AdFullscreenLoaderConfig,
    val plan: AdPlan,
    val floorIndex: Int,
    val fid: Int,
    val attempt: Int,
    val attemptStartedAt: Duration,
    val payload: String?,
)
