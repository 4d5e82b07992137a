package pellevan.saykit.core

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.withContext

/** The popup's flow: shows the dialog on the current activity, and dismisses it when collection ends. */
class AppUpdateFlowBlock(
    private val popup: AppUpdatePopup,
    private val title: String,
    private val description: String,
    private val button: String,
) : suspend (ProducerScope<Unit>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Unit>) {
        val activity = awaitFirstNonNull(ActivityTracker.currentActivity)
        val dialog = withContext(popup.clock.context) {
            popup.createDialog(scope.channel, activity, title, description, button).apply { show() }
        }
        scope.awaitClose { dialog.dismiss() }
    }
}
