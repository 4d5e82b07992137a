package pellevan.saykit.core

import android.app.Activity
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import pellevan.saykit.SayKitStart
import pellevan.standin.ProgramServer

/** Tests' way to the program: the server stand-in on a free port, and the start. */
object StandIn {
    /** Starts the stand-in serving [config] and points the program's hosts at it. */
    fun server(config: String): ProgramServer {
        val file = Files.createTempFile("config", ".json").apply { Files.writeString(this, config) }
        return ProgramServer(file, null, 0).also { System.setProperty(HttpClientImpl.SERVER_PROPERTY, it.url()) }
    }

    fun stop(server: ProgramServer) {
        server.stop()
        System.clearProperty(HttpClientImpl.SERVER_PROPERTY)
    }

    /** Waits for the stand-in to receive an event of [type], and returns the events received. */
    fun awaitEvent(server: ProgramServer, type: String): List<Map<String, Any?>> {
        repeat(100) {
            server.events().let { events -> if (events.any { it["type"] == type }) return events }
            Thread.sleep(100)
        }
        throw AssertionError("no $type event in ${server.events()}")
    }

    /** Starts the program as a host does, and loads the remote config from the stand-in. */
    fun start(): AppContainer = SayKitStart.start(Robolectric.buildActivity(Activity::class.java).setup().get()).also {
        runBlocking { it.remoteConfigJob?.join(); RemoteConfig.load(it) }
    }
}
