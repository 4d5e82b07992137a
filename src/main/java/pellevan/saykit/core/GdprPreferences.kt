package pellevan.saykit.core

import android.content.SharedPreferences

/** The GDPR preferences that ad partners read (GdprPrefs). */
interface GdprPreferences

/** Gives the app's preferences. */
interface SharedPreferencesProvider {
    val sharedPreferences: SharedPreferences
}
