/*
 * Attempt result that carries an in-flight request and its HideReason.
 */
package pellevan.saykit.core

internal data class SdkLoadFailed(
    val request: InFlightRequest,
    val reason: HideReason,
) : AttemptResult
