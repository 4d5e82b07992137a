package pellevan.saykit.core

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

internal class SaveBooleanPrefLambda(private val enabled: Boolean) {
    fun invoke(preferences: MutablePreferences) {
        // This overwrites any value stored under "KEY_2", so the key name must stay stable.
        preferences.set(PreferencesKeys.booleanKey("KEY_2"), enabled)
    }
}
