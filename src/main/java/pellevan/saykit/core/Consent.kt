@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package pellevan.saykit.core

import android.content.SharedPreferences
import com.applovin.sdk.AppLovinPrivacySettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuationImpl
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine

/** GDPR consent (GdprConsentController). */
interface ConsentController

/** What GdprConsentController is handed by the container. */
interface ConsentDependencies {
    fun analytics(): Analytics
    fun consentStorage(): ConsentStorageImpl
    fun consentMediation(): ConsentMediationImpl
    fun consentUpdater(): ConsentUpdater
    fun googleConsentController(): GoogleConsentControllerImpl
}

/** What the consent parts share: the log, the SDK's settings, the app and Google's consent popup. */
class ConsentServices(private val container: AppContainer) {
    private val sdkSettings = SdkSettings()
    private val popup by lazy {
        GoogleConsentPopupImpl(this, UserMessagingPlatform.getConsentInformation(container.application))
    }

    fun logger() = container.logger
    fun settings() = sdkSettings
    fun context() = container.application
    fun googleConsentPopup() = popup
}

/** The SDK's settings that consent sets. */
class SdkSettings {
    @Volatile
    var gdprTimestamp = 0
}

/** The player's consent: saved, then committed to the app's preferences; and its GDPR timestamp. */
class ConsentStorageImpl(@JvmField val dependencies: ConsentServices, private val prefs: SharedPreferences) : ConsentProvider {
    var consented = prefs.getBoolean(CONSENT, false)
        private set

    @Volatile
    var gdprTimestamp = PreferenceStore.INSTANCE.getInt("SAYKIT_GDPR_TIMESTAMP")

    fun saveConsent(value: Boolean) {
        consented = value
    }

    fun commit() {
        prefs.edit().putBoolean(CONSENT, consented).apply()
    }

    companion object {
        const val CONSENT = "SAYKIT_GDPR_CONSENT"
    }
}

/** The consent in the saved user state (storage.json). */
class ConsentUpdater(private val storage: ConsentStorageImpl) {
    fun update() = Storage.setConsentGranted(storage.consented)
}

/** The ad networks' consent: each partner's flag, and the consent the mediation last applied. */
class ConsentMediationImpl(@JvmField val dependencies: ConsentServices) {
    val partners = listOf("applovin")

    val consent = MutableStateFlow<Boolean?>(null)

    fun applyConsent() {
        consent.value = AppLovinPrivacySettings.hasUserConsent(dependencies.context())
    }
}

/** Google's consent popup: the app's consent information. */
class GoogleConsentPopupImpl(@JvmField val dependencies: ConsentServices, val consentInformation: ConsentInformation)

/** Asks Google's consent platform; true when ads may be requested with the answer. */
class GoogleConsentControllerImpl(@JvmField val dependencies: ConsentServices) {
    fun initialize() {
        dependencies.googleConsentPopup()
    }

    suspend fun requestConsent(afterRevoke: Boolean): Boolean {
        dependencies.logger().log("GoogleConsentController", "requestConsent", "afterRevoke=$afterRevoke")
        val info = dependencies.googleConsentPopup().consentInformation
        val activity = awaitFirstNonNull(ActivityTracker.currentActivity)
        val error = suspendCancellableCoroutine<FormError?> { cont ->
            info.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), { cont.resume(null) },
                ConsentFailureCallback(cont as CancellableContinuationImpl<*>))
        }
        if (error != null) dependencies.logger().log("GoogleConsentController", "requestConsent", error.message)
        return error == null && info.canRequestAds()
    }
}

/** Opens a link from the current activity. */
class UrlOpener {
    suspend fun open(url: String?) {
        val activity = awaitFirstNonNull(ActivityTracker.currentActivity)
        activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
    }
}

/** The consent controller of the privacy link (its click: GdprPrivacyCollector). */
class UnityConsentController(@JvmField val deps: AppContainer)

/** Values of the remote config by key. */
object ConfigValues {
    @JvmStatic
    fun getString(config: RemoteConfig, key: String): String? =
        ServiceLocator.gson.value.toJsonTree(config.current.runtime).asJsonObject[key]?.takeUnless { it.isJsonNull }?.asString
}
