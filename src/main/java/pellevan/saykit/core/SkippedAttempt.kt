/*
 * AttemptResult for a skipped attempt; the overridden toString prints all five fields as
 * Skipped(...).
 */
package pellevan.saykit.core

internal data class SkippedAttempt(
    val loader: AdFullscreenLoaderConfig,
    val reason: AdAttemptSkipReason,
    val by: String?,
    val fid: Int,
    val attempt: Int,
) : AttemptResult {
    override fun toString(): String =
        "Skipped(loader=$loader, reason=$reason, by=$by, fid=$fid, attempt=$attempt)"
}
