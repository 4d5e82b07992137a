/*
 * Reads the flag stored under "KEY_2" from the first preferences snapshot, or null when it is
 * unset.
 */
package pellevan.saykit.core

import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.first

internal suspend fun ReadPreferenceFlagCoroutine(owner: PreferencesHolder): Boolean? {
        return owner.storeProvider.dataStore().data.first()[booleanPreferencesKey("KEY_2")]
    }
