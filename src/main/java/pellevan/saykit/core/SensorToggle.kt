package pellevan.saykit.core

internal suspend fun setSensorEnabled(monitor: SensorMonitor, enabled: Boolean) {
    // Starting requires a non-null manager. Stopping is called regardless of it.
    if (enabled) {
        monitor.manager?.let { monitor.listener.start(it) }
    } else {
        monitor.listener.stop()
    }
}
