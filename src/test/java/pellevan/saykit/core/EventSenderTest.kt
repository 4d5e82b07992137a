/*
 * Checks that SayKitStart.start, given an activity that implements EventSender, passes some
 * tracked events to its handleAdEvent as name and details and skips others. Of the three events
 * tracked, the first two arrive in order and chunk_started does not. An event with no details
 * arrives with an empty data string.
 */
package pellevan.saykit.core

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class EventSenderTest {
    class EngineActivity : Activity(), EventSender {
        /**
         * Every call is recorded as name, a space, and data, so the list shows what arrived and in
         * what order.
         */
        val received = mutableListOf<String>()

        override fun handleAdEvent(eventName: String, eventData: String) {
            received += "$eventName $eventData"
        }
    }

    /** E9: the start sets the host engine's EventSender; the events EventConstants names reach it. */
    @Test
    fun engineReceivesItsEvents() {
        val engine = Robolectric.buildActivity(EngineActivity::class.java).setup().get()
        val analytics = SayKitStart.start(engine).analytics
        analytics.track("interstitial_imp", details = "{\"n\":1}")
        analytics.track("imp_banner")
        analytics.track("chunk_started")
        assertEquals(listOf("interstitial_imp {\"n\":1}", "imp_banner "), engine.received)
    }
}
