package pellevan.saykit.core

import kotlinx.coroutines.flow.StateFlow

/** The debug menu's ad switches: the ads read them, the debug screens switch them. */
interface FlagsSource {
    /** The debug menu is on (a debuggable app): the ads follow its changes. */
    fun isEnabled(): Boolean

    fun state(): StateFlow<AdDebugSettings>

    fun update(settings: AdDebugSettings)

    fun clearDebugAds()
}
