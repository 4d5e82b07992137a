/*
 * Wraps single SharedPreferences entries as typed properties. Each subclass supplies a read
 * lambda, which carries its default, and a write lambda; Pref.value runs them against one key.
 */
package pellevan.saykit.core

import android.content.SharedPreferences
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** A value kept in [prefs] under [key]: read and written through [value]. */
open class Pref<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val read: SharedPreferences.(String) -> T,
    private val write: SharedPreferences.Editor.(String, T & Any) -> Unit,
) {
    var value: T
        get() = prefs.read(key)
        set(newValue) {
            // Setting null removes the key, so the next read falls back to that type's default.
            // apply() commits the edit in memory at once and writes it to disk in the background.
            prefs.edit().apply { if (newValue == null) remove(key) else write(key, newValue) }.apply()
        }
}

class StringPref(prefs: SharedPreferences, key: String) :
    Pref<String?>(prefs, key, { getString(it, null) }, { k, v -> putString(k, v) })

/**
 * An absent key reads as 0, which cannot be told apart from a stored zero.
 */
class IntPref(prefs: SharedPreferences, key: String) :
    Pref<Int>(prefs, key, { getInt(it, 0) }, { k, v -> putInt(k, v) })

/** A Duration kept as whole milliseconds; null when absent. */
class DurationPrefs(prefs: SharedPreferences, key: String) : Pref<Duration?>(
    prefs, key, { if (contains(it)) getLong(it, 0).milliseconds else null }, { k, v -> putLong(k, v.inWholeMilliseconds) })
