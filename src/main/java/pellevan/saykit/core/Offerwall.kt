package pellevan.saykit.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.saykit.feature.offerwall.OfferwallActivity

/** The offerwall screen's state: OfferwallLoading (the page's URL, loading), OfferwallLoaded or ErrorState. */
interface OfferwallState

class OfferwallLoaded : OfferwallState

class ErrorState : OfferwallState

/** The page asked to close the offerwall. */
class CloseRequest

/** What the offerwall parts take from the container. */
interface OfferwallHost {
    fun logger(): Logger

    fun offerwallTracker(): OfferwallTracker

    fun backgroundScope(): CoroutineScope

    fun appLauncher(): AppLauncher

    fun storeOpener(): StoreOpener
}

interface OfferwallHolder

/** Opens the offerwall; [isShowing] while it is open. */
class OfferwallManager(val app: OfferwallHost) : OfferwallHolder {
    @Volatile
    var isShowing = false

    /** Opens the offerwall for [placement]; [noAds] when the player has bought no ads. */
    fun show(activity: Activity, placement: String, noAds: Boolean) {
        app.logger().debug("[OfferwallManager][show] placement=$placement")
        isShowing = true
        activity.startActivity(
            Intent(activity, OfferwallActivity::class.java).putExtra("placement", placement).putExtra("no_ads", noAds),
        )
    }
}

/** Tells the game each time the offerwall closes, on [closes]. */
class OfferwallTracker(val app: OfferwallHost) {
    val closes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    suspend fun onClosed() = closes.emit(Unit)
}

/** An app's package and its store page. */
class StoreInfo(val packageName: String, val storeUrl: String)

/** The offerwall page's values of the app, the device and the remote config. */
interface AppKeyProvider {
    val appKey: String
}

interface VersionProvider {
    fun version(): String?
}

interface CountryProvider {
    fun country(): String?
}

interface DeviceIdProvider {
    val deviceId: String?
}

interface SaykitProvider {
    val saykit: Int
}

interface PackageLookup {
    fun lookup(packageName: String): StoreInfo
}

interface SettingsSource {
    val runtime: RuntimeConfig
}

class OfferwallParams(private val container: AppContainer) :
    AppKeyProvider, VersionProvider, CountryProvider, DeviceIdProvider, SaykitProvider, PackageLookup, SettingsSource {
    override val appKey: String get() = container.appInfo.packageName
    override fun version() = container.appInfo.version.name
    override fun country(): String? = container.application.resources.configuration.locales[0].country.ifEmpty { null }
    override val deviceId get() = (container.deviceIdentity as DeviceIdentityImpl).deviceId
    override val saykit get() = (container.saykitInfo as SayKitVersionHolder).version
    override fun lookup(packageName: String) =
        StoreInfo(packageName, "https://play.google.com/store/apps/details?id=$packageName")
    override val runtime: RuntimeConfig get() = RemoteConfig.current.runtime
}

interface StoreHelper

/** Opens an app, or its store page. */
class StoreHelperImpl(val app: OfferwallHost) : StoreHelper

class AppLauncher(private val context: Context) {
    /** False when no such app is installed. */
    fun launch(packageName: String): Boolean {
        val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return false
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}

class StoreOpener(private val context: Context) {
    fun open(url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** The offerwall's events: [type] with the offerwall type as subtype and [instance] as value. */
fun Analytics.track(type: String, subtype: String?, instance: Int, json: String? = null, requestId: String?) =
    (this as AnalyticsTracker).track(type, subtype, false, json, null, requestId, instance.toLong(), 0, 0, null, null, null)
