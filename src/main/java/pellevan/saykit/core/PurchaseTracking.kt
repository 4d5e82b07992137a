package pellevan.saykit.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.util.Currency

/** The app's attribution provider: "adjust" once the Adjust SDK runs. */
object AttributionSettings {
    @Volatile
    var provider: String? = null
}

/** Starts the Adjust SDK with the app token in the manifest's "adjust_app_token", when there is one. */
class AdjustTracker(context: Context) {
    init {
        metaData(context)?.getString("adjust_app_token")?.let { token ->
            Adjust.initSdk(AdjustConfig(context, token, AdjustConfig.ENVIRONMENT_PRODUCTION))
            AttributionSettings.provider = "adjust"
        }
    }
}

class FirebaseAnalyticsTracker(context: Context) {
    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
}

/** The app's Facebook settings, from its manifest as the Facebook SDK reads them. */
class AppSettingsProviderImpl(context: Context) {
    class Settings(val facebookAutoLoggingEnabled: Boolean)

    @JvmField
    val settings = Settings(metaData(context)?.getBoolean("com.facebook.sdk.AutoLogAppEventsEnabled", true) ?: true)
}

private fun metaData(context: Context): Bundle? =
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

/** Purchases and ad revenue to Facebook. */
object FacebookPurchaseLogger {
    private val logger get() = AppEventsLogger.newLogger(ServiceLocator.application.value)

    @JvmStatic
    fun logPurchase(amount: Float, currency: String) =
        logger.logPurchase(BigDecimal(amount.toString()), Currency.getInstance(currency))

    @JvmStatic
    fun logRevenue(amount: Float) =
        logger.logEvent("AdImpression", amount.toDouble(), Bundle().apply { putString("fb_currency", "USD") })
}

/** The ad revenue added up in session mode, kept in the preferences under [key]. */
object RevenuePrefs {
    const val key = "fb_ads_revenue_session"

    @JvmField
    var total = ServiceLocator.preferences.value.getFloat(key, 0f)
}

interface PurchaseReporter
