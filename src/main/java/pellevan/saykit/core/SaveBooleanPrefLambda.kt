/*
 * Writes the flag under boolean key "KEY_2" in the given preferences, replacing any earlier value.
 */
package pellevan.saykit.core

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class SaveBooleanPrefLambda(private val enabled: Boolean) {
    fun invoke(preferences: MutablePreferences) {
        preferences.set(booleanPreferencesKey("KEY_2"), enabled)
    }
}
