package pellevan.saykit.core

/** What the app-update popup is shown with (the container). */
interface AppUpdateDependencies {
    val clock: Clock
    val settings: Settings
    val logger: Logger
}

/** Shows the app-update popup. */
interface AppUpdateHost : AppUpdateDependencies
