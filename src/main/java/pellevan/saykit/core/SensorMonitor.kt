/*
 * Holds the system SensorManager and a listener that, once started, registers for the default
 * accelerometer at UI rate. The listener keeps a copy of each reading; setSensorEnabled starts and
 * stops it.
 */
package pellevan.saykit.core

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/** The device's motion sensor, switched on and off (setSensorEnabled). */
class SensorMonitor(context: Context) {
    /**
     * The safe cast leaves this null when the service is absent.
     */
    val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    val listener = Listener()

    /** Keeps the accelerometer's last reading while on. */
    class Listener : SensorEventListener {
        // Remembered so stop can unregister; null while stopped, which makes stop harmless to
        // repeat.
        private var manager: SensorManager? = null

        // Written on the sensor thread and read elsewhere.
        @Volatile
        var values: FloatArray? = null

        fun start(manager: SensorManager) {
            this.manager = manager
            manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        }

        fun stop() {
            manager?.unregisterListener(this)
            manager = null
        }

        override fun onSensorChanged(event: SensorEvent) {
            // Copied because Android may reuse the event and its array for later readings.
            values = event.values.clone()
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }
}
