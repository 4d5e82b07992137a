/*
 * Fakes the Play Store's install referrer service in Robolectric's package manager, then checks
 * that SayKitStart.start reads the referrer and sends it with the config request. The fake needs
 * an installed package, a registered service with the bind action's intent filter, and a binding
 * from that intent to a Stub. All of these are set before the start, because the start is what
 * triggers the read.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    /** E8: the start reads the install referrer through the Install Referrer client; a first start's config request carries it. */
    @Test
    fun referrerIsReadAtStart() {
        val app = RuntimeEnvironment.getApplication()
        val vending = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = vending.packageName; @Suppress("DEPRECATION") versionCode = 80837300 })
        packages.addServiceIfNotPresent(vending)
        packages.addIntentFilterForService(vending, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        val service = object : IGetInstallReferrerService.Stub() {
            // The only call answered, returning the install_referrer value that the assertions
            // below expect.
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=play") }
        }
        // The intent carries both the bind action and the vending component, and a bind request is
        // matched against it to reach the Stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(vending), vending, service)
        val server = StandIn.server("{}")
        try {
            val container = SayKitStart.start(Robolectric.buildActivity(Activity::class.java).setup().get())
            // Polls in 50 ms steps, idling the looper each time, so the referrer callback and the
            // config request can finish.
            repeat(300) {
                shadowOf(Looper.getMainLooper()).idle()
                if (container.remoteConfigJob!!.isCompleted) return@repeat
                Thread.sleep(50)
            }
            assertEquals("utm_source=play", (container.referrerData as ReferrerDataImpl).installReferrer)
            // A recorded request is the method, path and body; the referrer must appear as a JSON
            // field in the body of a POST to /config/.
            assertTrue(server.requests().any { it.startsWith("POST /config/") && "\"install_referrer\":\"utm_source=play\"" in it })
        } finally {
            StandIn.stop(server)
        }
    }
}
