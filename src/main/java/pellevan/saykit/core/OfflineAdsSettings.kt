package pellevan.saykit.core

import android.content.SharedPreferences

/** The offline ads' settings: what switches their expiry off. */
class OfflineAdsSettings(@JvmField val dependencies: OfflineAdsHost)

interface OfflineAdsHost {
    val remoteFlags: RemoteFlags
}

/** Flags set by key in the debug preferences; a flag is on while its key is there. */
class RemoteFlags(private val prefs: SharedPreferences) {
    fun contains(key: String) = prefs.contains(key)
}

/** Whether cached ads expire, and the action it opens. */
interface AdsExpiryPolicy {
    suspend fun createInstance(): Any

    fun isExpiryEnabled(): Boolean
}

/** An action the program can run for the user. */
abstract class AppAction
