package pellevan.saykit.core

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/** The update's store side: the updates skipped, and the store that opens. */
class UpdateComponent(context: Context) {
    class Repository(val skipStore: SkipStoreImpl, val launcher: UpdateLauncherImpl)

    @JvmField
    val repository = Repository(SkipStoreImpl(context), UpdateLauncherImpl())
}

/** The updates the player chose to skip, kept in the app's preferences. */
class SkipStoreImpl(context: Context) {
    private val prefs = context.getSharedPreferences(AppContainer.PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isSkipped(key: String) = prefs.getBoolean(key, false)
}

/** Opens the app's page in the store from the current activity (the store's web page without a store app). */
class UpdateLauncherImpl {
    suspend fun launch(packageName: String) {
        val activity = awaitFirstNonNull(ActivityTracker.currentActivity)
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
