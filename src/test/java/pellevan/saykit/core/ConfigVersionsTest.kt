/*
 * Runs the debug menu's config-versions screen against a ProgramServer started from two temp JSON
 * files, the second listing versions 42 and 41. The rows load asynchronously, so a helper idles
 * the main looper and polls the screen model until titled rows appear. After the server is
 * stopped, reopening the screen should show a single error row.
 */
package pellevan.saykit.core

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.R
import pellevan.saykit.feature.debug.DebugMenuActivity
import pellevan.standin.ProgramServer

@RunWith(RobolectricTestRunner::class)
class ConfigVersionsTest {
    private fun rows(screen: BaseFragment): List<String> {
        // Up to 300 polls 50 ms apart, about 15 seconds, before the test fails with "no rows".
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            val rows = screen.model.rows.value.filterIsInstance<Titled>().map { it.title }
            if (rows.isNotEmpty()) return rows
            Thread.sleep(50)
        }
        throw AssertionError("no rows")
    }

    @Test
    fun theConfigVersionsScreenListsTheVersionsTheServerHas() {
        // Each call writes the text to a fresh temp file and returns its path for the server.
        val temp = { text: String -> Files.createTempFile("sk", ".json").also { Files.writeString(it, text) } }
        val server = ProgramServer(temp("{}"), temp("""{"versions":["42","41"]}"""), 0)
        System.setProperty(HttpClientImpl.SERVER_PROPERTY, server.url())
        try {
            val container = StandIn.start()
            val menu = Robolectric.buildActivity(DebugMenuActivity::class.java).setup().get()
            val screen = DebugMenuTest.open(menu, DebugMenuItem.CONFIG_VERSIONS)
            assertEquals("Config versions", DebugMenuTest.title(screen))
            assertEquals(listOf("42", "41"), rows(screen))
            assertEquals(2, screen.requireView().findViewById<RecyclerView>(R.id.sk_debug_list)!!.adapter!!.itemCount)
            // The versions request path ends with the running package's name.
            assertTrue("GET /debug/configs/${container.appInfo.packageName}" in server.requests())

            server.stop()
            val failed = DebugMenuTest.open(menu, DebugMenuItem.CONFIG_VERSIONS)
            assertTrue(rows(failed).single().startsWith("Error: "))
        } finally {
            StandIn.stop(server)
        }
    }
}
