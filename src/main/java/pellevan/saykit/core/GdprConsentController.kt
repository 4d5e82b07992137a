/*
 * Revokes or resets GDPR consent through the consent storage, mediation, updater and Google
 * consent controller that the container supplies via delegated ConsentDependencies.
 * revokeConsentNow does the storage revocation and then the same mediation steps as revokeConsent.
 * revokeConsentAfterCheck initializes the Google controller first and commits only if
 * requestConsent(true) returns true. resetConsent clears the popup's consent information, then
 * requests consent again with false.
 */
package pellevan.saykit.core

import com.applovin.sdk.AppLovinPrivacySettings

internal class GdprConsentController(
    container: AppContainer,
) : ConsentController,
    ConsentDependencies by container {

    suspend fun revokeConsentNow() {
        analytics().track("gdpr_revoke_consent")
        val storage = consentStorage()
        storage.dependencies.logger().debug("[ConsentStorage][revoke]")
        // The revoked flag and timestamp are written to settings, the preference store and storage
        // itself, so all three hold the same value before mediation partners are updated.
        storage.saveConsent(false)
        // Reset the stored GDPR timestamp to a fixed past value
        storage.dependencies.settings().gdprTimestamp = 1584621000
        PreferenceStore.INSTANCE.setInt("SAYKIT_GDPR_TIMESTAMP", 1584621000)
        storage.gdprTimestamp = 1584621000
        val mediation = consentMediation()
        mediation.dependencies.logger().debug("[ConsentMediation][revoke]")
        mediation.partners.forEach { AppLovinPrivacySettings.setHasUserConsent(false, mediation.dependencies.context()) }
        consentUpdater().update()
        consentStorage().commit()
        consentMediation().applyConsent()
    }

    suspend fun revokeConsentAfterCheck() {
        googleConsentController().initialize()
        analytics().track("gdpr_revoke_consent")
        val storage = consentStorage()
        storage.dependencies.logger().debug("[ConsentStorage][revoke]")
        storage.saveConsent(false)
        // Reset the stored GDPR timestamp to a fixed past value
        storage.dependencies.settings().gdprTimestamp = 1584621000
        PreferenceStore.INSTANCE.setInt("SAYKIT_GDPR_TIMESTAMP", 1584621000)
        storage.gdprTimestamp = 1584621000
        // If this returns false, nothing here commits the values written above.
        if (googleConsentController().requestConsent(true)) {
            consentStorage().commit()
        }
    }

    suspend fun revokeConsent() {
        val mediation = consentMediation()
        mediation.dependencies.logger().debug("[ConsentMediation][revoke]")
        mediation.partners.forEach { AppLovinPrivacySettings.setHasUserConsent(false, mediation.dependencies.context()) }
        consentUpdater().update()
        consentStorage().commit()
        consentMediation().applyConsent()
    }

    suspend fun resetConsent() {
        val google = googleConsentController()
        google.dependencies.logger().debug("[GoogleConsentController][reset]")
        val popup = google.dependencies.googleConsentPopup()
        popup.dependencies.logger().debug("[GoogleConsentPopup][reset]")
        popup.consentInformation.reset()
        if (googleConsentController().requestConsent(false)) {
            consentStorage().commit()
        }
    }

    /**
     * True only when consent is stored and the remote timestamp is not later than the stored one.
     * For example, remote 100 and stored 100 give true, while remote 101 gives false.
     */
    val hasStaleConsent: Boolean
        get() = consentStorage().consented &&
            runtimeConfig.gdprTimestamp <= consentStorage().gdprTimestamp

    /**
     * Read from RemoteConfig.current on each access.
     */
    val runtimeConfig: RuntimeConfig
        get() = RemoteConfig.current.runtime
}
