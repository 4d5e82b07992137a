/*
 * A singleton holds persisted user flags and identifiers backed by storage.json in the files
 * directory. On first access, init runs the storage initializer and loads the file, falling back
 * to default StorageData when it is missing, unreadable or unparseable, then launches a background
 * coroutine. The premium and consent setters run under the object lock and signal changes. save
 * snapshots the fields under the same lock and writes JSON afterwards.
 */
package pellevan.saykit.core

import com.google.gson.reflect.TypeToken
import java.io.File
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import pellevan.shared.util.trimOrNullIfBlank

internal object Storage {
    private val storageFile = File(ServiceLocator.fileDirectories.value.filesDir, "storage.json")
    /**
     * With DROP_OLDEST and a buffer of one, tryEmit always succeeds; bursts of changes collapse
     * into one pending signal.
     */
    val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private var consentGranted: Boolean
    private var premium: Boolean
    private var smartUser: Boolean
    private var rateAppPopupShown: Boolean
    private val overriddenLanguage: Int?
    var idfv: String?
    var playerId: String?

    @Synchronized
    fun setPremium(value: Boolean) {
        premium = value
        changes.tryEmit(Unit)
    }

    @Synchronized
    fun setConsentGranted(value: Boolean) {
        consentGranted = value
        changes.tryEmit(Unit)
    }

    @get:Synchronized
    val overriddenSystemLanguage: Int? get() = overriddenLanguage

    init {
        ServiceLocator.storageInitializer.value.initialize()
        // A read or parse failure returns null, so the code falls back to defaults just as it does
        // for a missing file.
        val initial = if (storageFile.exists().not()) StorageData() else readFile()?.let(::parse) ?: StorageData()
        consentGranted = initial.consetWasGranted
        idfv = initial.idfv.trimOrNullIfBlank
        premium = initial.isPremium
        smartUser = initial.isSmartUser
        playerId = initial.playerId.trimOrNullIfBlank
        rateAppPopupShown = initial.rateAppPopupWasShowed
        overriddenLanguage = initial.overriddenSystemLanguage
        ServiceLocator.scope.value.launch(ServiceLocator.dispatchers.value.background.value) {
            CollectSharedFlowLambda().invoke()
        }
    }

    /** Loads the saved state: init reads storage.json when the object is first touched. */
    fun load() = Unit

    /** Writes the state back to storage.json. */
    fun save() {
        // The snapshot is taken under the same lock as the setters, so it never mixes values from
        // one half-done update.
        val data = synchronized(this) {
            StorageData(consentGranted, idfv, premium, smartUser, playerId, rateAppPopupShown, overriddenLanguage)
        }
        storageFile.writeText(ServiceLocator.gson.value.toJson(data), Charsets.UTF_8)
    }

    private fun readFile(): String? {
        return runCatching {
            ServiceLocator.fileManager.value.let {
                if (storageFile.exists()) storageFile.readText(charset = Charsets.UTF_8) else null
            }
        }.getOrElse { e ->
            ServiceLocator.logger.value.error("[Storage][readFile]", e)
            ServiceLocator.analytics.value.track("sk_exception", details = "[Storage][readFile]", message = e.message)
            ServiceLocator.crashReporter.value.report(e)
            null
        }
    }

    /**
     * The anonymous TypeToken keeps the generic type for Gson. A failure is logged, tracked and
     * reported, and the function returns null.
     */
    private fun parse(content: String): StorageData? {
        return runCatching {
            ServiceLocator.gson.value.fromJson<StorageData>(content, object : TypeToken<StorageData>() {}.type)
        }.getOrElse { e ->
            ServiceLocator.logger.value.error("[Storage][deserializeData]", e)
            ServiceLocator.analytics.value.track("sk_exception", details = "[Storage][deserializeData]", message = e.message)
            ServiceLocator.crashReporter.value.report(e)
            null
        }
    }
}
