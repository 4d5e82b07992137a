/*
 * Sends a deep link to the monitor's flow when the app is in the foreground; otherwise it stores
 * the link in pending and does not emit it.
 */
package pellevan.saykit.core

internal class DeepLinkEmitLambda(private val monitor: WebShopReturnMonitor) {
    suspend operator fun invoke(link: DeepLink) {
        if ((monitor.dependencies.tracker() as LifecycleTrackerImpl).foreground.value) {
            DebugLog.log(
                monitor.dependencies.logContext(),
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Emitting it. ($link)"
            )
            monitor.flow.emit(link)
        } else {
            DebugLog.log(
                monitor.dependencies.logContext(),
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Waiting for resumption. ($link)"
            )
            // A newer link overwrites any earlier one, so only the latest is kept.
            monitor.pending = link
        }
    }
}
