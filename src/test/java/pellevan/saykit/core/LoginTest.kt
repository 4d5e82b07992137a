package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = StandIn.server("{}")
    private val container = StandIn.start()
    private val login = container.loginProfileManager

    @After
    fun stop() = StandIn.stop(server)

    /** P8: the login profile links this install's auth id and the game's external ids; a relink finds it. */
    @Test
    fun aLoginIsLinked() = runBlocking {
        container.authIdStore.saveExternalIds(mapOf("player" to "42"))
        login.init()
        val profile = login.linkResult.value!!.profileId!!
        login.init()
        assertEquals(profile, login.linkResult.value!!.profileId)
        assertFalse(login.initFailed.value)
        assertEquals(mapOf("player" to "42"), container.authIdStore.readExternalIds())
    }

    /** Without the game's external ids the link fails before any request ("No auth id", as its guard says), and is reported. */
    @Test
    fun withoutExternalIdsTheLinkFails() = runBlocking {
        login.init()
        assertTrue(login.initFailed.value)
        assertNull(login.linkResult.value)
        assertEquals("say_login_profile:request_link:No auth id", server.awaitEvents("sk_error").single()["details"])
        assertFalse(server.requests().any { "/login/link" in it })
    }

    /** P8: the web shop's return link waits while the app is in the background, then is emitted. */
    @Test
    fun theWebShopReturnLinkWaitsForTheForeground() = runBlocking {
        val monitor = container.webShopReturnMonitor
        val uri = Uri.parse("game://shop/return")
        monitor.onApplicationCreated(Intent(Intent.ACTION_VIEW, uri))
        assertEquals(DeepLink(uri), monitor.pending)
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(DeepLink(uri), withTimeout(5.seconds) { monitor.flow.first() })
        assertNull(monitor.pending)
    }

    /** P9: valid realm ids are kept and sent as sk_realm; a bad one changes nothing and is sk_realm_error. */
    @Test
    fun realmIds() {
        val id = "123e4567-e89b-12d3-a456-426614174000"
        container.realmParams.update(" $id ", null)
        container.realmParams.update("not-a-uuid", "123e4567-e89b-12d3-a456-426614174001")
        assertEquals(id, container.sessionConfig.masterId.value)
        assertNull(container.realmParams.progressId)
        assertEquals("""{"m_id":"$id"}""", server.awaitEvents("sk_realm").single()["details"])
        val error = server.awaitEvents("sk_realm_error").single()
        assertEquals("wrong data type", error["details"])
        assertEquals("""{"m_id":"not-a-uuid"}""", error["message"])
    }
}
