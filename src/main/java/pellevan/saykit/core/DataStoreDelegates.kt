@file:JvmName("DataStoreDelegates")

package pellevan.saykit.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** The program's named DataStores (NamedDataStores), in the order of their ordinals. */
enum class StoreType { PackagesCache, SaidCache, WebConfig, RemoteConfigCache }

private val stores = ConcurrentHashMap<File, DataStore<Preferences>>()

/** One DataStore per file, as a DataStore must be. */
private fun Context.store(name: String): DataStore<Preferences> {
    val file = File(applicationContext.filesDir, "datastore/$name.preferences_pb")
    return stores.getOrPut(file) { PreferenceDataStoreFactory.create { file } }
}

val Context.packagesCacheStore get() = store("packages_cache")
val Context.saidCacheStore get() = store("said_cache")
val Context.webConfigStore get() = store("web_config")
val Context.remoteConfigStore get() = store("remote_config")
