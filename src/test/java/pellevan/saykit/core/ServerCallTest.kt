/*
 * Checks the request side of server calls. StandIn.start must load RemoteConfig.current from the
 * server's config and post the common parameters. RequestParamsBuilder.fillParams must fill a
 * JsonObject by its rules, and GzipCompressor's output must unzip to the original UTF-8 text.
 */
package pellevan.saykit.core

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServerCallTest {
    /** E4: the start loads the remote config from the server with the common request parameters. */
    @Test
    fun remoteConfigComesFromTheServer() {
        val server = StandIn.server("""{"runtime":{"analytic_log_level":2,"sk_ofw_type":"wall"}}""")
        try {
            StandIn.start()
            assertEquals(2, RemoteConfig.current.runtime.analytic_log_level)
            assertEquals("wall", RemoteConfig.current.runtime.sk_ofw_type)
            val request = server.requests().last { it.startsWith("POST /config/") }
            // The split keeps at most three parts, so a body such as "POST /config/x {"v":1, ...}"
            // stays whole as the third part even with spaces inside it.
            val params = JsonParser.parseString(request.split(" ", limit = 3)[2]).asJsonObject
            assertEquals(1, params["v"].asInt)
            assertEquals(0, params["graphics_memory"].asInt)
            assertEquals("1", params["saykit"].asString)
            assertTrue(params.has("device_os") && params.has("memory") && params.has("ptime"))
        } finally {
            StandIn.stop(server)
        }
    }

    /** Request parameters: the referrer only on a first start, null values left out, the map under "hash". */
    @Test
    fun requestParamsRules() {
        val container = StandIn.start()
        (container.referrerData as ReferrerDataImpl).installReferrer = "utm_source=test"
        val builder = RequestParamsBuilder(container)
        fun params(firstStart: Boolean, map: Map<String, String?>) =
            JsonObject().also { RequestParamsBuilder.fillParams(builder, firstStart, map, it) }
        val first = params(true, mapOf("a" to "1", "b" to null))
        assertEquals("utm_source=test", first["install_referrer"].asString)
        // "b" maps to null and is dropped, leaving only "a" under hash.
        assertEquals("""{"a":"1"}""", first["hash"].toString())
        assertTrue(first["first_start"].asBoolean)
        val later = params(false, mapOf("b" to null))
        assertFalse(later.has("install_referrer"))
        // When every value is null, no hash key is written at all.
        assertNull(later["hash"])
    }

    /** Gzip: the compressor's bytes unzip to the UTF-8 text. */
    @Test
    fun gzipRoundTrip() {
        // é is outside ASCII, so encoding with another charset would change the bytes and fail the
        // round trip.
        val text = "{\"name\":\"événement\"}"
        val zipped = GzipCompressor().compress(text)
        assertEquals(text, String(GZIPInputStream(ByteArrayInputStream(zipped)).readBytes(), Charsets.UTF_8))
    }
}
