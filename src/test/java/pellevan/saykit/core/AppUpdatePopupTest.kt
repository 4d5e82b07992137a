/*
 * Tests the app-update popup from appUpdateManager.show. The call is launched on the main
 * dispatcher and the looper idled so the dialog appears. The test then reads its title,
 * description and button texts, its width, and its non-cancelable state. A button click should
 * start an ACTION_VIEW intent for the package's store page, but not once the per-package skip flag
 * is in the container's preferences. Cancelling the launching job closes the dialog.
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pellevan.saykit.R
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class AppUpdatePopupTest {
    @Test
    fun thePopupShowsItsTextsAndItsButtonOpensTheStoreUnlessTheUpdateIsSkipped() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = SayKitStart.start(game)
        val job = CoroutineScope(Dispatchers.Main).launch { container.appUpdateManager.show("Update", "A new version", "Get it") }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Update", dialog.findViewById<TextView>(R.id.sk_app_update_title)!!.text)
        assertEquals("A new version", dialog.findViewById<TextView>(R.id.sk_app_update_description)!!.text)
        // The width is the screen's (320 px) under the 360 dp limit.
        assertEquals(320, dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).layoutParams.width)
        // Not cancelable, so back presses or outside taps cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable)

        val button = dialog.findViewById<TextView>(R.id.sk_app_update_button)!!
        assertEquals("Get it", button.text)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The click's result is read as the next activity the game started.
        val store = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=${game.packageName}", store.dataString)

        // The skip key embeds the package name, and commit writes synchronously, so the very next
        // click already sees the flag.
        game.getSharedPreferences(AppContainer.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putBoolean("sk_app_update_skip_${game.packageName}", true).commit()
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(game).nextStartedActivity)
        // The job is still inside show while the popup is up. Cancelling it is what closes the
        // dialog, as the last assertion checks.
        job.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
