package pellevan.saykit.core

import android.util.Base64
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import kotlin.time.Duration.Companion.seconds
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val config = """{"runtime":{"analytic_log_level":1,"analytic_log_filter":{"blocked":0,"debug_allowed":1}}}"""
    private val server = StandIn.server(config)

    @After
    fun stop() {
        // RemoteConfig.current is shared global state that gateLevels changes, so it is put back
        // here before the next test.
        RemoteConfig.current = SdkConfig()
        StandIn.stop(server)
    }

    /** E2: events pass the gate as the served config says and reach the server. */
    @Test
    fun gateAndDelivery() {
        val analytics = StandIn.start().analytics
        analytics.track("blocked")
        analytics.log("debug_blocked")
        analytics.log("debug_allowed", extra = "x")
        analytics.track("allowed", 5, details = "d")
        val types = StandIn.awaitEvent(server, "allowed").map { it["type"] }
        StandIn.awaitEvent(server, "debug_allowed")
        assertFalse("blocked" in types || "debug_blocked" in types)
        val allowed = server.events().first { it["type"] == "allowed" }
        assertEquals(5L, allowed["value"])
        assertEquals("d", allowed["details"])
    }

    /** The gate's rules: an unknown configured level counts as Verbose; System always passes it. */
    @Test
    fun gateLevels() {
        val gate = StandIn.start().eventsTracker
        // 7 is not a known level, so the gate takes it as Verbose: a Verbose event passes and a
        // Debug event is refused.
        RemoteConfig.current = SdkConfig().apply { runtime.analytic_log_level = 7 }
        assertTrue(gate.isEventAllowed("e", LogLevel.Verbose))
        assertFalse(gate.isEventAllowed("e", LogLevel.Debug))
        // At level 0 a System event still passes while a Verbose one is refused.
        RemoteConfig.current.runtime.analytic_log_level = 0
        assertTrue(gate.isEventAllowed("e", LogLevel.System))
        assertFalse(gate.isEventAllowed("e", LogLevel.Verbose))
    }

    /** E5: a stored response goes up once as a "debug_8" event with its body in Base64. */
    @Test
    fun debugResponseUpload() {
        val tracker = StandIn.start().debugResponseTracker
        kotlinx.coroutines.runBlocking {
            tracker.record("r1", "reply".toByteArray())
            // join waits for the upload job; only after it has the stored response been removed.
            tracker.send("r1", 3.seconds, 7, "session").join()
            assertTrue(tracker.responses.isEmpty())
        }
        val event = StandIn.awaitEvent(server, "debug_8").single { it["type"] == "debug_8" }
        // value and value2 carry the 3 s and the 7, param1 the session, and param2 the body in
        // NO_WRAP Base64, so no line breaks. system is true.
        assertEquals(listOf(3L, 7L, "session", Base64.encodeToString("reply".toByteArray(), Base64.NO_WRAP), true),
            listOf(event["value"], event["value2"], event["param1"], event["param2"], event["system"]))
    }

    /** Batch layout: byte 2, varint count, each event length-prefixed; gzipped; the raw size kept. */
    @Test
    fun batchLayout() {
        val services = StandIn.start().analyticsServices
        val event = services.eventFactory().create("e", 1, 2, 3, "p", null, null, null, null, null, null, false)
        val batch = services.batchBuilder().build(listOf(event, event))!!
        val raw = GZIPInputStream(ByteArrayInputStream(batch.data)).readBytes()
        assertEquals(batch.rawSize, raw.size.toLong())
        val eventSize = Buffer().also { services.batchBuilder().writeEvent(it, event) }.size.toInt()
        // For two events the raw bytes open with format byte 2, then count 2 as a one-byte varint,
        // then the first event's length. That length is a single byte only while eventSize is
        // under 128.
        assertEquals(listOf(2, 2, eventSize), raw.take(3).map { it.toInt() })
        // 3 header bytes, the first event, one more length byte, and the second event give 3 + 2 *
        // eventSize + 1.
        assertEquals(3 + 2 * eventSize + 1, raw.size)
        val varint = Buffer().also { ProtocolWriter.writeVarInt(it, 300) }.readByteArray()
        // 300 is 256 + 44. The low seven bits, 0x2C, with the continuation bit set give 0xAC, and
        // the remaining 300 >> 7 = 2 gives 0x02.
        assertEquals(listOf(0xAC, 0x02), varint.map { it.toInt() and 0xff })
    }
}
