package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.platform.PlatformEventBus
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
class AppContainer(@JvmField val application: Application) : SupportPageHost {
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

    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmField
    val gson: Lazy<Gson> = lazy { Gson() }

    val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    val currentDuration: CurrentDuration
        get() = platform.currentDuration

    val timeDiffer = TimeDiffer(platform.currentDuration)

    val idGenerator = IdGenerator()

    val appInfo: AppInfo
        get() = platform.appInfo

    val systemInfoProvider: SystemInfoProvider
        get() = shared.systemInfoProvider

    val currentDateTime: CurrentDateTime
        get() = shared.currentDateTime

    // Debug menu and screens
    @JvmField
    val debugPreferences: Lazy<DebugPreferences> = lazy { DebugPreferences(application) }

    val eventBus: EventBus by lazy { PlatformEventBus(logger) }

    /** The services that know the app's state: its current activity. */
    class Services {
        val activityTracker: Any = ActivityTracker
    }

    override val services = Services()

    val settingsState: StateFlow<Settings> = MutableStateFlow(ActivityTracker)

    val ageApiAccess by lazy { AgeApiAccessOwner(this) }

    val shortcutCreator by lazy { ShortcutCreator(this) }

    /** Starts what the program starts, once, from the start. */
    fun start(activity: Activity) {
        logger.debug("[AppContainer][start] ${activity.javaClass.simpleName}")
        ActivityTracker.track(activity)
    }

    companion object {
        const val PREFERENCES_NAME = "saykit"
    }
}
