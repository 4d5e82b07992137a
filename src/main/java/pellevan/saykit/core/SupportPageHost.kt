package pellevan.saykit.core

/** What opens the support page: the services that know the current activity. */
interface SupportPageHost {
    val services: AppContainer.Services
}
