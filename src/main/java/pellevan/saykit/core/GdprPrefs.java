/*
 * Gives access to the container's shared preferences and records a legitimate-interest flag in
 * them.
 */
package pellevan.saykit.core;

import android.content.SharedPreferences;

public final class GdprPrefs implements GdprPreferences, SharedPreferencesProvider {

    public final SharedPreferencesProvider deps;

    public GdprPrefs(AppContainer appContainer) {
        this.deps = appContainer;
    }

    public final void setLegitimateInterest() {
        SharedPreferences.Editor editor = this.deps.getSharedPreferences().edit();
        editor.putString("aps_gdpr_pub_pref_li", "1");
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    @Override
    public final SharedPreferences getSharedPreferences() {
        return this.deps.getSharedPreferences();
    }
}
