/*
 * Checks live updates end to end against a server started from a config string. The container's
 * Gson parses a payload, a collector of timers.events waits for a timer to fire, and a logged
 * command reaches the server as an sk_command event. The server is stopped in finally, so a failed
 * assertion still clears it and its system property.
 */
package pellevan.saykit.core

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.yield
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveUpdatesTest {
    /** E6: a payload parses with its timer; live-update timers fire to a listener; a command goes out as "sk_command". */
    @Test
    fun timersFireAndCommandsAreLogged() {
        val server = StandIn.server("""{"runtime":{"analytic_log_level":2}}""")
        try {
            val container = StandIn.start()
            val payload = container.gson.value.fromJson<LiveUpdatesData>("""{"config":{"timer":3},"commandHashes":["h1"]}""", ConfigTypeToken().type)
            assertEquals(listOf("h1"), payload.hashes)
            assertNotEquals(Timeout.ZERO.value, payload.config.timer.value)
            val timers = container.liveUpdateTimers
            runBlocking {
                val fired = async { timers.events.first() }
                // yield gives the async collector a chance to start collecting before applyUpdate
                // runs, so it is already listening when the timer fires.
                yield()
                // "off" has a null duration; only "soon", at 50 ms, is expected on events.
                timers.applyUpdate(LiveUpdateData(mapOf("off" to null, "soon" to 50.milliseconds)))
                assertEquals("soon", withTimeout(5000) { fired.await() })
            }
            container.liveUpdatesCommandSender.logCommand(LiveUpdatesAction.LiveUpdatesCommand("set", "h1", "s", 1.5f, 2))
            val command = StandIn.awaitEvent(server, "sk_command").single { it["type"] == "sk_command" }
            assertEquals("kind=set, hash=h1, string=s, float=1.5, int=2", command["details"])
        } finally {
            StandIn.stop(server)
        }
    }
}
