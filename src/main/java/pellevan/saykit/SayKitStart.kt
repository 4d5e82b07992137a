package pellevan.saykit

import android.app.Activity
import pellevan.saykit.core.AppContainer
import pellevan.saykit.core.ServiceLocator

/**
 * The one entry the host app calls, once, with its Activity: creates the container for the
 * Application, sets ServiceLocator going and starts what the program starts. A later call for the
 * same Application returns the container it made; a container that a broadcast set going before
 * the start (BaseNotificationReceiver) is started then, once.
 */
object SayKitStart {
    @JvmStatic
    fun start(activity: Activity): AppContainer {
        if (ServiceLocator.isStartedFor(activity.application)) {
            // Only AppContainer.start sets remoteConfigJob: without it, the container is not started yet.
            return ServiceLocator.appContainer.value.also { if (it.remoteConfigJob == null) it.start(activity) }
        }
        val container = AppContainer(activity.application)
        ServiceLocator.start(container)
        container.start(activity)
        return container
    }
}
