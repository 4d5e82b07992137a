package pellevan.saykit.core

import android.app.Application

/**
 * The program's services for the classes that can't take the container in their constructor (Java
 * reads INSTANCE and the Lazy fields). The start sets it going once with the Application.
 */
object ServiceLocator {
    private lateinit var container: AppContainer

    @JvmField
    val appContainer: Lazy<AppContainer> = lazy { container }

    @JvmField
    val application: Lazy<Application> = lazy { container.application }

    @JvmField
    val logger: Lazy<Logger> = lazy { container.logger }

    val isStarted: Boolean
        get() = this::container.isInitialized

    fun start(appContainer: AppContainer) {
        container = appContainer
    }
}
