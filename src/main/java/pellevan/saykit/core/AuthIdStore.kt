/*
 * Keeps an auth id and a map of external ids in the app's preferences DataStore, running every
 * read and write on the IO dispatcher. dataStore(), gson() and dispatchers() come through
 * delegation to the AppContainer. refreshAuthId creates a random UUID only when no id is stored.
 * saveAuthId overwrites the id and clearAuthId removes it. External ids are stored as one JSON
 * string and parsed back with Gson.
 */
package pellevan.saykit.core

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.reflect.TypeToken
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class AuthIdStore(
    private val delegate: AppContainer
) : StoreDependencies, AppDependencies by delegate {

    companion object {
        /**
         * Values persist under these key names, so renaming a key orphans data already stored.
         */
        val AUTH_ID_KEY: Preferences.Key<String> = stringPreferencesKey("auth_id2")
        val EXTERNAL_IDS_KEY: Preferences.Key<String> = stringPreferencesKey("external_ids")
    }

    /**
     * Re-evaluated on every use, and the cast throws if dispatchers() is not an AppDispatchers.
     */
    private val dispatcher: CoroutineDispatcher
        get() = (dispatchers() as AppDispatchers).ioDispatcher.value

    suspend fun refreshAuthId() {
        withContext(dispatcher) {
            val currentAuthId = dataStore().data.first()[AUTH_ID_KEY]
            // An empty stored string is replaced just like a missing one, and an existing id is
            // left untouched.
            if (currentAuthId.isNullOrEmpty()) {
                val newAuthId = UUID.randomUUID().toString()
                dataStore().edit {
                    it[AUTH_ID_KEY] = newAuthId
                }
            }
        }
    }

    suspend fun readAuthId(): String? =
        withContext(dispatcher) {
            dataStore().data.first()[AUTH_ID_KEY]
        }

    suspend fun saveAuthId(value: String) {
        withContext(dispatcher) {
            dataStore().edit {
                it[AUTH_ID_KEY] = value
            }
        }
    }

    suspend fun clearAuthId() {
        withContext(dispatcher) {
            dataStore().edit { preferences ->
                preferences.remove(AUTH_ID_KEY)
            }
        }
    }

    suspend fun saveExternalIds(value: Map<String, String>) {
        withContext(dispatcher) {
            dataStore().edit {
                it[EXTERNAL_IDS_KEY] = gson().toJson(value)
            }
        }
    }

    suspend fun readExternalIds(): Map<String, String>? =
        withContext(dispatcher) {
            dataStore().data
                .map {
                    // When the key is absent, Gson receives a null string and yields null, so
                    // callers get null rather than an empty map.
                    gson().fromJson<Map<String, String>?>(
                        it[EXTERNAL_IDS_KEY],
                        object : TypeToken<Map<String, String>>() {}.type
                    )
                }
                .first()
        }
}
