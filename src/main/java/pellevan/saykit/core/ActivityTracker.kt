/*
 * Keeps the app's current activity in a state flow. track seeds it and subscribes to lifecycle
 * callbacks, each resume replaces it, and destroying that same activity clears it to null.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow

/** The app's current activity: the last one resumed, until it is destroyed. */
object ActivityTracker : Settings, Application.ActivityLifecycleCallbacks {
    val currentActivity = MutableStateFlow<Activity?>(null)

    /** Follows the app's activities from this one on. */
    fun track(activity: Activity) {
        currentActivity.value = activity
        // Unregistering first keeps a repeated track call from adding the callbacks twice, which
        // would deliver each event twice.
        activity.application.unregisterActivityLifecycleCallbacks(this)
        activity.application.registerActivityLifecycleCallbacks(this)
    }

    override fun currentActivity() = currentActivity.value

    override fun onActivityResumed(activity: Activity) {
        currentActivity.value = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is still current: after A and then B resume,
        // destroying A leaves B.
        currentActivity.compareAndSet(activity, null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
