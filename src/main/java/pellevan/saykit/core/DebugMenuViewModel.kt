/*
 * Builds the debug menu's rows, one per DebugMenuItem plus an ignore-ad-skip switch, and saves
 * that switch through DebugPreferences when it changes.
 */
package pellevan.saykit.core

import android.app.Application
import androidx.lifecycle.SavedStateHandle

/** The debug menu: its items, and the switch that makes the ads ignore skips. */
class DebugMenuViewModel(
    val application: Application,
    handle: SavedStateHandle,
    val preferences: DebugPreferences,
) : BaseViewModel(handle) {
    init {
        // Each item's row id is its enum name, and its null checked value hides the radio; the
        // switch's state is read once, here.
        rows.value = DebugMenuItem.entries.map { Titled(it.name, application.getString(it.title)) } +
            Titled(DebugPreferences.IGNORE_AD_SKIP, "Ignore ad skip", preferences.state().value.shouldIgnoreAdSkip)
    }

    override fun onFlagChanged(flag: Titled, enabled: Boolean) {
        super.onFlagChanged(flag, enabled)
        val settings = preferences.state().value
        // Only the skip setting takes the new value; the other three switches are copied from the
        // current state, whichever flag row changed.
        preferences.update(
            AdDebugSettings(enabled, settings.isInterstitialEnabled, settings.isRewardedEnabled, settings.isBannerEnabled)
        )
    }
}
