/*
 * Tests the age-API access dialog under Robolectric. A helper starts
 * AgeApiAccessDialogBuilder(owner).build() in a main-dispatcher coroutine and idles the main
 * looper so the dialog shows. It then hands the latest AlertDialog to a test action, idles again,
 * and reads the completed answer. The test checks four things: a spinner pick answers a
 * ShareStatus, ticking the checkbox plus a pick in the second spinner answers a StatusItem error,
 * cancelling answers an internal error, and the owner's sharingIndex still holds 2 from the first
 * spinner pick.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Spinner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class AgeApiAccessDialogTest {
    /**
     * Depth-first walk that collects every view of the given type in child order, so index 0 is
     * the first one met. A leaf view that doesn't match yields an empty list.
     */
    private fun <T : View> views(view: View, type: Class<T>): List<T> =
        if (type.isInstance(view)) listOf(type.cast(view)!!)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } }.orEmpty()

    /** Builds the dialog, lets the tester act on it, and returns the answer. */
    private fun answer(owner: AgeApiAccessOwner, act: (AlertDialog) -> Unit): Any {
        // The async body runs only when the main looper is idled, so the idle below is what lets
        // build() show the dialog.
        val result = CoroutineScope(Dispatchers.Main).async { AgeApiAccessDialogBuilder(owner).build() }
        shadowOf(Looper.getMainLooper()).idle()
        act(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(Looper.getMainLooper()).idle()
        // getCompleted throws if build() has not returned, so the action's click or cancel must
        // finish the dialog during the second idle.
        return result.getCompleted().result
    }

    @Test
    fun theDialogAnswersThePickedStatusOrErrorAndCancelGivesAnInternalError() {
        val container = SayKitStart.start(Robolectric.buildActivity(Activity::class.java).setup().get())
        val owner = container.ageApiAccess

        assertEquals(ShareStatus.VerificationRequired, answer(owner) { dialog ->
            views(dialog.window!!.decorView, Spinner::class.java)[0].setSelection(2)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        })
        assertEquals(StatusItem("NETWORK_ERROR", -3, true, null), answer(owner) { dialog ->
            views(dialog.window!!.decorView, CheckBox::class.java)[0].isChecked = true
            views(dialog.window!!.decorView, Spinner::class.java)[1].setSelection(1)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        })
        // Cancelling gives INTERNAL_ERROR with code -100 rather than any ShareStatus.
        assertEquals(StatusItem("INTERNAL_ERROR", -100, false, null), answer(owner) { it.cancel() })
        assertEquals(2, owner.sharingIndex)
    }
}
