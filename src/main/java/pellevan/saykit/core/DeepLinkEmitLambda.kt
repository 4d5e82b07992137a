package pellevan.saykit.core

internal class DeepLinkEmitLambda(private val monitor: WebShopReturnMonitor) {
    suspend operator fun invoke(value: DeepLink) {
        // Links are emitted only while the app is in the foreground; otherwise the link is stored
        // in pending, replacing any earlier one.
        if ((monitor.state.tracker() as LifecycleTrackerImpl).foreground.value) {
            DebugLog.log(
                monitor.state.logContext(),
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Emitting it. ($value)"
            )
            monitor.flow.emit(value)
        } else {
            DebugLog.log(
                monitor.state.logContext(),
                "WebShopReturnMonitor",
                "onApplicationCreated",
                "Deep link received. Waiting for resumption. ($value)"
            )
            monitor.pending = value
        }
    }
}
