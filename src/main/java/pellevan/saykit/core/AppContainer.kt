package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import pellevan.shared.common.AndroidAppInfo
import pellevan.shared.common.AppInfo
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.IdGenerator
import pellevan.shared.common.SystemCurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.AndroidCurrentDuration
import pellevan.shared.platform.CurrentDuration
import pellevan.shared.platform.info.AndroidSystemInfoProvider
import pellevan.shared.platform.info.SystemInfoProvider

/**
 * The program's container, made once for the Application by the start: it creates the program's
 * classes and hands them on. The classes take it as their host, delegate to it with `by` and cast
 * it to their dependency views.
 */
class AppContainer(@JvmField val application: Application) : AppServiceLocator, LoaderDependencies {
    /** Services of the device and the clock. */
    class Platform(context: Context) {
        val currentDuration: CurrentDuration = AndroidCurrentDuration()
        val appInfo: AppInfo = AndroidAppInfo(context)
    }

    /** Services of the shared module. */
    class Shared {
        val systemInfoProvider: SystemInfoProvider = AndroidSystemInfoProvider()
        val currentDateTime: CurrentDateTime = SystemCurrentDateTime()
    }

    @JvmField
    val platform = Platform(application)

    @JvmField
    val shared = Shared()

    val context: Context
        get() = application

    val logger: Logger = DebugLogger()

    val dispatchers: DispatcherProvider = AppDispatchers()

    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmField
    val gson: Lazy<Gson> = lazy { Gson() }

    val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    override val currentDuration: CurrentDuration
        get() = platform.currentDuration

    val timeDiffer = TimeDiffer(platform.currentDuration)

    val idGenerator = IdGenerator()

    val appInfo: AppInfo
        get() = platform.appInfo

    val systemInfoProvider: SystemInfoProvider
        get() = shared.systemInfoProvider

    val currentDateTime: CurrentDateTime
        get() = shared.currentDateTime

    // Ads: initialization, mediation and loading
    override val analytics: Analytics = object : Analytics {
        override fun track(type: String, value: Int, value2: Int, value3: Int, details: String?, message: String?) =
            logger.debug("[Analytics] $type $value $value2 $value3 $details $message")

        override fun log(type: String, extra: String?) = logger.debug("[Analytics] $type $extra")

        override fun logError(message: String, throwable: Throwable) = logger.error(message, throwable)

        override fun trackException(message: String, throwable: Throwable) = logger.error(message, throwable)
    }
    override val smartUser = SmartUser()
    override val loadEnvironment by lazy { LoadEnvironmentImpl(this) }
    val settingsProvider = SettingsProviderImpl()
    override fun settings(): Any = settingsProvider
    override fun scope(): CoroutineScope = scope
    private val interstitialUnit by lazy { RetryScheduler(AdFullscreenLoadCoordinator(AdType.Interstitial, this), this) }
    private val rewardedUnit by lazy { RetryScheduler(AdFullscreenLoadCoordinator(AdType.Rewarded, this), this) }
    internal fun interstitialAdUnit(): RetryScheduler = interstitialUnit
    internal fun rewardedAdUnit(): RetryScheduler = rewardedUnit

    /** Starts what the program starts, once, from the start. */
    fun start(activity: Activity) {
        logger.debug("[AppContainer][start] ${activity.javaClass.simpleName}")
    }

    companion object {
        const val PREFERENCES_NAME = "saykit"
    }
}
