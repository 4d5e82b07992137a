/*
 * Checks that SupportPageLauncher starts SupportPageActivity, which loads the support url with
 * request_id and extra as query parameters. It also checks that shortcutCreator publishes one
 * dynamic support shortcut. The launcher runs in a coroutine on Dispatchers.Main, so the main
 * looper is idled before the started activity is read.
 */
package pellevan.saykit.core

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import androidx.core.content.pm.ShortcutManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.support_page.SupportPageActivity

@RunWith(RobolectricTestRunner::class)
class SupportPageTest {
    @Test
    fun theSupportPageOpensForItsRequestAndTheShortcutIsPushed() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = SayKitStart.start(game)

        CoroutineScope(Dispatchers.Main).launch { SupportPageLauncher(container, "req-7", "level=3").launch() }
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(SupportPageActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(SupportPageActivity::class.java, intent).setup().get()
        val web = page.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // extra is URL-encoded, so level=3 appears as level%3D3.
        assertEquals("https://studio.example/support?request_id=req-7&extra=level%3D3", shadowOf(web).lastLoadedUrl)

        assertTrue(container.shortcutCreator.pushSupportShortcut())
        val shortcut = ShortcutManagerCompat.getDynamicShortcuts(game).single()
        assertEquals("saykit.shortcut.support", shortcut.id)
        assertEquals("Support", shortcut.shortLabel)
        // The shortcut's intent carries a boolean extra set to true, under the same key as the
        // shortcut's id.
        assertTrue(shortcut.intent.getBooleanExtra("saykit.shortcut.support", false))
    }
}
