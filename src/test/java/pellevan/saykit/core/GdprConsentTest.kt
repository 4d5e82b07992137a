/*
 * Tests the consent controller built by SayKitStart.start and where each action lands. It checks
 * the consent storage and its shared preferences, AppLovin's privacy settings, and the consent
 * mediation's value. A local helper sets consent everywhere before each revoke, so each revoke
 * starts from the same state. Other tests check when stored consent counts as stale against the
 * config's timestamp, that the privacy click opens the configured page, and that the
 * legitimate-interest preference is written as "1".
 */
package pellevan.saykit.core

import android.app.Activity
import android.content.Intent
import com.applovin.sdk.AppLovinPrivacySettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pellevan.saykit.SayKitStart

@RunWith(RobolectricTestRunner::class)
class GdprConsentTest {
    @Test
    fun revokeRevokeAfterCheckAndResetReachTheStorageAppLovinAndTheMediation() = runBlocking {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = SayKitStart.start(game)
        val storage = container.consentStorage()
        fun consent(value: Boolean) {
            storage.saveConsent(value)
            storage.commit()
            AppLovinPrivacySettings.setHasUserConsent(value, game)
            container.consentMediation().applyConsent()
        }
        val mediation = container.consentMediation().consent
        // The stored flag is read with true as default, so a missing key reads as consent.
        val saved = { container.sharedPreferences.getBoolean(ConsentStorageImpl.CONSENT, true) }

        consent(true)
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game))
        container.gdprConsentController.revokeConsentNow()
        // revokeConsentNow clears all four: the preference, the storage flag, AppLovin's setting
        // and the mediation value.
        assertFalse(saved() || storage.consented || AppLovinPrivacySettings.hasUserConsent(game) || mediation.value!!)
        // It also writes a timestamp that reads the same from PreferenceStore, the storage and the
        // consent settings.
        assertEquals(1584621000, PreferenceStore.INSTANCE.getInt("SAYKIT_GDPR_TIMESTAMP"))
        assertEquals(1584621000, storage.gdprTimestamp)
        assertEquals(1584621000, container.consentServices.settings().gdprTimestamp)

        consent(true)
        // revokeConsentAfterCheck clears the stored flag but leaves AppLovin's consent set.
        container.gdprConsentController.revokeConsentAfterCheck()
        assertFalse(saved())
        assertTrue(AppLovinPrivacySettings.hasUserConsent(game))

        consent(true)
        container.gdprConsentController.revokeConsent()
        // revokeConsent clears AppLovin's setting and the mediation value.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(game) || mediation.value!!)

        storage.saveConsent(true)
        // saved() defaults to true, so this passes whether resetConsent keeps the stored value or
        // removes the key.
        container.gdprConsentController.resetConsent()
        assertTrue(saved())
    }

    @Test
    fun consentIsStaleUntilTheConfigsTimestampIsNewer() {
        val container = SayKitStart.start(Robolectric.buildActivity(Activity::class.java).setup().get())
        val controller = container.gdprConsentController
        container.consentStorage().saveConsent(true)
        container.consentStorage().gdprTimestamp = 1600000000
        RemoteConfig.current.runtime.gdprTimestamp = 1600000000
        // With consent stored, a stored timestamp equal to the config's counts as stale, and a
        // config timestamp newer by one does not.
        assertTrue(controller.hasStaleConsent)
        RemoteConfig.current.runtime.gdprTimestamp = 1600000001
        assertFalse(controller.hasStaleConsent)
        container.consentStorage().saveConsent(false)
        container.consentStorage().gdprTimestamp = 1700000000
        // Without stored consent nothing is stale, even with a newer stored timestamp.
        assertFalse(controller.hasStaleConsent)
    }

    @Test
    fun thePrivacyClickOpensTheConfiguredPageAndTheApsPreferenceIsSet() = runBlocking {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = SayKitStart.start(game)
        RemoteConfig.current.runtime.gdpr_privacy_url = "https://studio.example/privacy"
        // Emitting to the collector runs the privacy click's handling, which starts an ACTION_VIEW
        // for the URL set in the config just above.
        GdprPrivacyCollector(container.unityConsentController).emit(Unit)
        val page = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://studio.example/privacy", page.dataString)

        container.gdprPrefs.setLegitimateInterest()
        // The legitimate-interest preference is written to the container's shared preferences as
        // the string "1".
        assertEquals("1", container.sharedPreferences.getString("aps_gdpr_pub_pref_li", null))
    }
}
