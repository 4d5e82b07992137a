package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class ChunkSessionTest {
    private fun advance(seconds: Long) = ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))

    /** E1: two chunks, one completed after a pause and one failed, reach the server with their times. */
    @Test
    fun chunksReachTheServer() {
        val server = StandIn.server("{}")
        try {
            val chunks = StandIn.start().chunkTracker
            chunks.chunkCompleted("none", "et") // no current chunk: nothing sent
            chunks.chunkStarted("c1", 1, "level", "et")
            advance(10)
            chunks.chunkPaused("c1", 1, "level", "et")
            advance(5)
            chunks.chunkPaused("c1", 1, "level", "et") // already paused: the first mark wins
            chunks.chunkContinued("c1", 1, "level", "et")
            chunks.chunkContinued("c1", 1, "level", "et") // not paused: nothing
            advance(20)
            chunks.chunkCompleted("c1", "et")
            chunks.chunkStarted("c2", 2, "level", "et")
            advance(4)
            chunks.chunkFailed("c2", "et")
            val events = StandIn.awaitEvent(server, "chunk_failed")
            assertEquals(
                listOf("chunk_started 1 0 c1", "chunk_paused 1 10 c1", "chunk_continued 1 5 c1", "chunk_completed 1 30 c1",
                    "chunk_started 2 0 c2", "chunk_failed 2 4 c2"),
                events.map { "${it["type"]} ${it["value"]} ${it["value2"]} ${it["param1"]}" })
        } finally {
            StandIn.stop(server)
        }
    }

    /** E3: a new session id after more than two idle minutes on the program's clock, not before. */
    @Test
    fun sessionIdAfterTwoIdleMinutes() {
        val sessions = StandIn.start().sessionTracker
        val first = sessions.refreshSessionId()
        advance(121)
        val second = sessions.refreshSessionId()
        assertNotEquals(first, second)
        assertEquals(16, second.length)
        advance(120)
        assertEquals(second, sessions.refreshSessionId())
        advance(121)
        assertNotEquals(second, sessions.refreshSessionId())
    }

    /** E10: the start's InitialSyncJob asks the server for the config; a new session reaches the session through the dispatcher. */
    @Test
    fun startupSyncAndSessionEvents() {
        val server = StandIn.server("{}")
        try {
            val container = SayKitStart.start(Robolectric.buildActivity(Activity::class.java).setup().get())
            runBlocking { container.remoteConfigJob!!.join() }
            assertTrue(server.requests().any { it.startsWith("POST /config/") })
            assertEquals(0, container.session().number)
            advance(121)
            container.sessionTracker.refreshSessionId()
            repeat(500) { // the session's scope runs on the main thread
                shadowOf(Looper.getMainLooper()).idle()
                if (container.session().number == 1) return else Thread.sleep(20)
            }
            assertEquals(1, container.session().number)
        } finally {
            StandIn.stop(server)
        }
    }
}
