/*
 * Compares the given activity with the settings' current activity, then runs ActivityCheckAction
 * with that boolean in the clock's coroutine context.
 */
package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.withContext

internal class CurrentActivityCheck(
    private val owner: ActivityOwner,
) {
    suspend fun check(activity: Activity) {
        val isCurrent = activity == owner.container.settings.currentActivity()
        withContext(owner.container.clock.context, ActivityCheckAction(owner, isCurrent))
    }
}
