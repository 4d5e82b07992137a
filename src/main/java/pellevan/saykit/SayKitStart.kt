package pellevan.saykit

import android.app.Activity
import pellevan.saykit.core.AppContainer
import pellevan.saykit.core.ServiceLocator

/**
 * The one entry the host app calls, once, with its Activity: creates the container for the
 * Application, sets ServiceLocator going and starts what the program starts. A later call for the
 * same Application returns the container it made.
 */
object SayKitStart {
    @JvmStatic
    fun start(activity: Activity): AppContainer {
        if (ServiceLocator.isStarted && ServiceLocator.application.value === activity.application) {
            return ServiceLocator.appContainer.value
        }
        val container = AppContainer(activity.application)
        ServiceLocator.start(container)
        container.start(activity)
        return container
    }
}
