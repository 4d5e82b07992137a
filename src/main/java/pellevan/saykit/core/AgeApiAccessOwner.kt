package pellevan.saykit.core

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** The age API's access mock: the answers a tester can pick, and the picks last made. */
class AgeApiAccessOwner(val host: AppContainer) {
    var sharingIndex = 0
    var errorChecked = false
    var errorIndex = 0

    val statusItems = listOf(
        StatusItem("API_NOT_AVAILABLE", -1, false, null),
        StatusItem("NETWORK_ERROR", -3, true, null),
        StatusItem("INTERNAL_ERROR", -100, false, null),
    )

    /** Shows the view in a dialog; true when the tester confirms it, false when cancelled. */
    suspend fun showDialog(activity: Activity, title: String, view: View): Boolean = suspendCancellableCoroutine { cont ->
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ -> if (cont.isActive) cont.resume(true) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (cont.isActive) cont.resume(false) }
            .show()
        cont.invokeOnCancellation { dialog.dismiss() }
    }
}
