/*
 * Keeps the debug menu's ad settings and debug ads list in the private "saykit_debug" preferences
 * and mirrors them in state flows, so readers of state(), flags() or debugAds see each change at
 * once.
 */
package pellevan.saykit.core

import android.content.Context
import android.content.pm.ApplicationInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The debug menu's settings, kept in the app's preferences "saykit_debug". */
class DebugPreferences(private val context: Context) : FlagsFlow {
    private val prefs = context.getSharedPreferences("saykit_debug", Context.MODE_PRIVATE)

    /**
     * Loaded once, at construction; absent keys leave ad skip off and all three ad types on.
     */
    private val state = MutableStateFlow(
        AdDebugSettings(
            prefs.getBoolean(IGNORE_AD_SKIP, false),
            prefs.getBoolean(INTERSTITIAL, true),
            prefs.getBoolean(REWARDED, true),
            prefs.getBoolean(BANNER, true),
        )
    )

    /** The debug ads the debug ad units show, as their JSON list; null when none are set. */
    val debugAds = MutableStateFlow(prefs.getString(DEBUG_ADS, null))

    /**
     * True only for a debuggable build, judged from the app's FLAG_DEBUGGABLE bit.
     */
    override fun isEnabled() = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    override fun state(): StateFlow<AdDebugSettings> = state.asStateFlow()

    override fun flags() = state()

    override fun update(settings: AdDebugSettings) {
        // apply() writes the preferences asynchronously, and the flow is set straight after, so
        // collectors get the new settings before the write ends.
        prefs.edit()
            .putBoolean(IGNORE_AD_SKIP, settings.shouldIgnoreAdSkip)
            .putBoolean(INTERSTITIAL, settings.isInterstitialEnabled)
            .putBoolean(REWARDED, settings.isRewardedEnabled)
            .putBoolean(BANNER, settings.isBannerEnabled)
            .apply()
        state.value = settings
    }

    override fun clearDebugAds() {
        prefs.edit().remove(DEBUG_ADS).apply()
        debugAds.value = null
    }

    companion object {
        const val IGNORE_AD_SKIP = "ads_ignore_ad_skip"
        const val INTERSTITIAL = "ads_interstitial_enabled"
        const val REWARDED = "ads_rewarded_enabled"
        const val BANNER = "ads_banner_enabled"
        const val DEBUG_ADS = "ads_debug_ads"
    }
}
