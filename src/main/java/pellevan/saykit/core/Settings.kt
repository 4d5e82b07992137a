package pellevan.saykit.core

import android.app.Activity

/** The program's settings as its parts are handed them; ActivityTracker among them. */
interface Settings {
    fun currentActivity(): Activity?
}
