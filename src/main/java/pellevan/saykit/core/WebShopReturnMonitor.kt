package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** A link that opened the app, e.g. the web shop's way back. */
data class DeepLink(val uri: Uri)

/** Something the web shop page sent. */
sealed class WebShopEvent

/** What WebShopReturnMonitor takes from the container. */
interface WebShopReturnMonitorDependencies {
    fun tracker(): LifecycleTracker

    fun logContext(): Logger
}

/** Whether the app is in the foreground: some activity of it is started. */
interface LifecycleTracker

class LifecycleTrackerImpl : LifecycleTracker, Application.ActivityLifecycleCallbacks {
    val foreground = MutableStateFlow(false)
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        foreground.value = ++started > 0
    }

    override fun onActivityStopped(activity: Activity) {
        foreground.value = --started > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * The web shop's return links: one that opened the app goes to [flow] while the app is in the
 * foreground, else waits in [pending] until the app comes back.
 */
class WebShopReturnMonitor(val dependencies: WebShopReturnMonitorDependencies, scope: CoroutineScope) {
    val flow = MutableSharedFlow<DeepLink>(replay = 1)
    var pending: DeepLink? = null

    init {
        scope.launch {
            (dependencies.tracker() as LifecycleTrackerImpl).foreground.collect { foreground ->
                if (foreground) pending?.let { pending = null; flow.emit(it) }
            }
        }
    }

    /** The app was opened with [intent]; its link, if any, is the web shop's way back. */
    suspend fun onApplicationCreated(intent: Intent?) {
        intent?.data?.let { DeepLinkEmitLambda(this)(DeepLink(it)) }
    }
}
