/*
 * Opens the support page for a request: it waits for the tracked current activity, then starts
 * SupportPageActivity with the request id and the optional extra.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import pellevan.saykit.feature.support_page.SupportPageActivity

internal class SupportPageLauncher(
    private val host: SupportPageHost,
    private val requestId: String,
    private val extra: String?
) {
    suspend fun launch() {
        val activity: Activity = awaitFirstNonNull((host.services.activityTracker as ActivityTracker).currentActivity)

        val intent = Intent(activity, SupportPageActivity::class.java).apply {
            putExtra("ARG_REQUEST_ID", requestId)
            // ARG_EXTRA is left out of the intent when extra is null.
            extra?.let { putExtra("ARG_EXTRA", it) }
        }
        activity.startActivity(intent)
    }
}
