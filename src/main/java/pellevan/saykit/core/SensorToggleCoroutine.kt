package pellevan.saykit.core

internal suspend fun SensorToggleCoroutine(owner: SensorMonitor, value: Boolean) {
            // Starting requires a non-null manager. Stopping is called regardless of it.
            if (value) {
                owner.manager?.let { owner.listener.start(it) }
            } else {
                owner.listener.stop()
            }
        }
