package pellevan.saykit.core

import android.app.Activity
import kotlinx.coroutines.withContext

internal class CurrentActivityCheck(
    private val owner: ActivityOwner,
) {
    suspend fun check(activity: Activity) {
        // The comparison runs before the switch; the action receives only the result.
        val isCurrent = activity == owner.scoped.settings.currentActivity()
        withContext(owner.scoped.clock.context, ActivityCheckAction(owner, isCurrent))
    }
}
