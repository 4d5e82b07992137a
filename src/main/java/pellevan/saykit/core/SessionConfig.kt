package pellevan.saykit.core

import android.content.SharedPreferences

interface SessionSettings

/** The session's stored settings: first start and the current chunk. */
class SessionConfig(prefs: SharedPreferences) : ConfigState, SessionSettings {
    /** True while no earlier start of the app was recorded. */
    @JvmField
    val firstStart: Boolean = !prefs.getBoolean("started", false).also { prefs.edit().putBoolean("started", true).apply() }

    @JvmField val chunkId = StringPref(prefs, "chunk_id")
    @JvmField val chunkIndex = IntPref(prefs, "chunk_index")
    @JvmField val chunkStartedAt = DurationPrefs(prefs, "chunk_started_at")
    @JvmField val chunkPausedAt = DurationPrefs(prefs, "chunk_paused_at")
    @JvmField val masterId = StringPref(prefs, "realm_master_id")
    @JvmField val progressId = StringPref(prefs, "realm_progress_id")
}
