package pellevan.saykit.core

import kotlinx.coroutines.flow.Flow

/** The debug menu's ad switches as they change. */
interface FlagsFlow : FlagsSource {
    fun flags(): Flow<AdDebugSettings>
}
