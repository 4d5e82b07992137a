package pellevan.saykit.core

import android.app.Activity

/** Gives the activity to run on. */
interface ActivityProvider {
    val activity: Activity
}
