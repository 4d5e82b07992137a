/*
 * In-memory mirror of the shared preferences, filled once from getAll when the class loads, so
 * ServiceLocator.preferences must already be usable at that point. Reads come only from the cache.
 * Each setter updates the cache first and then writes the same key through an asynchronous apply.
 * The methods synchronize on the store instance, so its cache reads and writes do not interleave.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class PreferenceStore {
    public static final PreferenceStore INSTANCE = new PreferenceStore();
    public static final Map cache = MapsKt.toMutableMap(ServiceLocator.preferences.getValue().getAll());

    public final synchronized int getInt(String key) {
        // A missing key returns 0. A non-integer value under the key makes the cast throw
        // ClassCastException.
        Integer value = (Integer) PreferenceStore.cache.get(key);
        if (value != null) return value;

        return 0;
    }

    public final synchronized void setFloat(String key, float value) {
        PreferenceStore.cache.put(key, value);
        SharedPreferences.Editor editor = ServiceLocator.preferences.getValue().edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public final synchronized void setInt(String key, int value) {
        PreferenceStore.cache.put(key, value);
        SharedPreferences.Editor editor = ServiceLocator.preferences.getValue().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public final synchronized void setString(String key, String value) {
        PreferenceStore.cache.put(key, value);
        SharedPreferences.Editor editor = ServiceLocator.preferences.getValue().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
