package pellevan.saykit.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import kotlinx.coroutines.launch
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import pellevan.saykit.SayKitStart
import pellevan.saykit.core.AppContainer
import pellevan.saykit.core.DebugLogger
import pellevan.saykit.core.HttpClientImpl
import pellevan.saykit.core.SayKitSettings
import pellevan.standin.ProgramServer

/**
 * The example: does the host app's part, with Robolectric as the host. A game's Activity calls the
 * start once, then makes the program's public calls; this prints what the program does, and what
 * the program's server (the stand-in, on 127.0.0.1) received. It asserts nothing and is no test.
 * Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    /** The game's Activity. */
    class GameActivity : Activity() {
        lateinit var container: AppContainer

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            container = SayKitStart.start(this)
        }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val config = Files.createTempFile("config", ".json")
        Files.writeString(config, """{"runtime":{"analytic_log_level":2}}""")
        val server = ProgramServer(config, null, 0)
        System.setProperty(HttpClientImpl.SERVER_PROPERTY, server.url())
        print("the program's server stand-in at ${server.url()}")

        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val container = game.container
        (container.logger as DebugLogger).enabled = true
        print("started: container for ${container.appInfo.packageName}")
        runBlocking { container.remoteConfigJob?.join() }
        print("remote config loaded: analytic_log_level=${pellevan.saykit.core.RemoteConfig.current.runtime.analytic_log_level}")

        // Chunk (level) tracking, as a game reports its levels.
        container.chunkTracker.chunkStarted("level_1", 1, "level", "normal")
        container.chunkTracker.chunkCompleted("level_1", "normal")
        // The game's own analytics event.
        container.analytics.track("tutorial_done", 1)
        print("sessions started: ${container.session().number}")

        // Ads: the banner, as a game shows and hides it; the network state and the SDK versions.
        val banner = container.bannerManager
        banner.show()
        container.scope().launch { banner.load(SayKitSettings()) }
        repeat(100) { if (banner.banner == null) shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) } }
        print("banner shown: ${banner.banner?.ad?.networkName}, visible=${banner.banner?.view?.visibility == View.VISIBLE}")
        runBlocking { banner.hide() }
        shadowOf(Looper.getMainLooper()).idle()
        print("banner hidden: visible=${banner.banner?.view?.visibility == View.VISIBLE}")
        print("network: ${container.connectionMonitor().state.value}")

        repeat(50) { if (server.events().size < 3) Thread.sleep(100) }
        server.requests().forEach { print("server got: $it") }
        server.events().forEach { print("server event: ${it["type"]} value=${it["value"]} param1=${it["param1"]}") }
        server.stop()
        System.clearProperty(HttpClientImpl.SERVER_PROPERTY)
    }

    private fun print(line: String) = println("[example] $line")
}
