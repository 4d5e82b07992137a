package pellevan.saykit.core

import kotlinx.coroutines.flow.FlowCollector

/** The saved user state, as storage.json holds it (Gson). */
class StorageData(
    val consetWasGranted: Boolean = false,
    val idfv: String? = null,
    val isPremium: Boolean = false,
    val isSmartUser: Boolean = false,
    val playerId: String? = null,
    val rateAppPopupWasShowed: Boolean = false,
    val overriddenSystemLanguage: Int? = null,
)

/** Saves Storage on each change signal. */
object StorageSaver : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) = Storage.save()
}

/** Makes the files directory that storage.json lives in. */
class StorageInitializer(private val context: android.content.Context) {
    fun initialize() {
        context.filesDir.mkdirs()
    }
}
