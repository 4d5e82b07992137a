/*
 * Robolectric tests of volume and sensor reporting. The first sets the music stream to 5 and
 * expects an sk_volume event with value 1 and value2 5 at start-up. After the volume drops to 0,
 * it expects one with 0 and 0. The second switches the monitor's sensor on and off and checks its
 * listener's registration on the shadow SensorManager.
 */
package pellevan.saykit.core

import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VolumeSensorTest {
    @Test
    fun theVolumeGoesOutAtTheStartAndOnEachChange() {
        // The finally block stops this server even when an assertion fails.
        val server = StandIn.server("{}")
        try {
            val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
            val container = StandIn.start()
            // Robolectric holds main-looper posts until an idle, so start-up work runs here.
            shadowOf(Looper.getMainLooper()).idle()
            val first = StandIn.awaitEvent(server, "sk_volume").first { it["type"] == "sk_volume" }
            assertEquals(listOf(1L, 5L), listOf(first["value"], first["value2"]))

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
            // The test announces the change itself on Settings.System.CONTENT_URI, and the idle
            // below runs what that posts.
            container.application.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
            shadowOf(Looper.getMainLooper()).idle()
            // This waits up to 300 × 50 ms, 15 s, for a second event. return@repeat ends only the
            // current pass, so later passes skip the sleep.
            repeat(300) {
                if (server.events().count { it["type"] == "sk_volume" } > 1) return@repeat
                Thread.sleep(50)
            }
            // The last event is taken, since the first still carries 1 and 5.
            val muted = server.events().last { it["type"] == "sk_volume" }
            assertEquals(listOf(0L, 0L), listOf(muted["value"], muted["value2"]))
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun theSensorIsSwitchedOnAndOff() = runBlocking {
        val monitor = StandIn.start().sensorMonitor
        val sensors = shadowOf(monitor.manager as SensorManager)
        setSensorEnabled(monitor, true)
        assertTrue(sensors.hasListener(monitor.listener))
        setSensorEnabled(monitor, false)
        assertTrue(!sensors.hasListener(monitor.listener))
    }
}
