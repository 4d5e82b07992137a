/*
 * Holds one AppContainer set by start and hands out its services as Lazy values that re-read the
 * container on each access. Nothing is cached, so a later start changes what every field returns.
 * Reading any value before start throws, because the lateinit container is still unset;
 * isInitialized reports this instead. A few members are plain getters on the container without the
 * Lazy wrapper.
 */
package pellevan.saykit.core

import android.app.Application
import androidx.work.WorkManager
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import android.content.Context
import com.google.gson.Gson
import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope

/**
 * The program's services for the classes that can't take the container in their constructor (Java
 * reads INSTANCE and the Lazy fields). The start, or a broadcast before it (BaseNotificationReceiver),
 * sets it going once with the Application.
 */
object ServiceLocator {
    /**
     * Assigned only by start; every field below reads it at access time.
     */
    private lateinit var container: AppContainer

    /**
     * Returns the container itself; later fields using it typed as interfaces rely on the
     * container implementing those interfaces.
     */
    @JvmField
    val appContainer: Lazy<AppContainer> = from { it }

    @JvmField
    val application: Lazy<Application> = from { it.application }

    @JvmField
    val logger: Lazy<Logger> = from { it.logger }

    @JvmField
    val scope: Lazy<CoroutineScope> = from { it.scope }

    @JvmField
    val dispatchers: Lazy<DispatcherProvider> = from { it.dispatchers }

    @JvmField
    val preferences: Lazy<SharedPreferences> = from { it.sharedPreferences }

    // Purchases
    @JvmField
    val clock: Lazy<Clock> = from { it.clock }

    /**
     * The purchase tracker is what receives reportError and trackError calls.
     */
    @JvmField
    val errorSink: Lazy<ErrorSink> = from { it.purchaseTracker }

    @JvmField
    val facebookHolder: Lazy<AppSettingsProviderImpl> = from { it.appSettingsProvider }

    /**
     * Plain Kotlin getters rather than Lazy fields; before start they throw, just as a Lazy value
     * would.
     */
    val adjustTracker get() = container.adjustTracker

    val firebaseAnalyticsTracker get() = container.firebaseAnalyticsTracker

    val appSettingsProvider get() = container.appSettingsProvider

    // Analytics, sessions, storage
    @JvmField
    val analytics: Lazy<Analytics> = from { it.analytics }

    @JvmField
    val crashReporter: Lazy<CrashReporter> = from { it.crashReporter }

    /**
     * Unwraps the container's own gson holder on each access.
     */
    @JvmField
    val gson: Lazy<Gson> = from { it.gson.value }

    /**
     * The Application, typed as a Context.
     */
    @JvmField
    val fileDirectories: Lazy<Context> = from { it.application }

    @JvmField
    val storageInitializer: Lazy<StorageInitializer> = from { it.storageInitializer }

    /**
     * Returns the same object as storageInitializer.
     */
    @JvmField
    val fileManager: Lazy<StorageInitializer> = from { it.storageInitializer }

    @JvmField
    val backgroundSync: Lazy<RemoteConfig> = from { it.backgroundSync }

    // Debug menu and screens
    @JvmField val userSegmentProvider: Lazy<UserSegmentProvider> = from { it }
    /**
     * consentStorage() is called again on every access, not once.
     */
    @JvmField val consentProvider: Lazy<ConsentProvider> = from { it.consentStorage() }
    @JvmField val saykitInfo: Lazy<SaykitInfo> = from { it.saykitInfo }
    @JvmField val countryProvider: Lazy<CountryProvider> = from { it.offerwallParams }
    @JvmField val playTime: Lazy<PlayTime> = from { it.playTime }
    @JvmField val playTimeStore: Lazy<PlayTimeStore> = from { it }
    @JvmField val sessionProvider: Lazy<SessionProvider> = from { it.sessionProvider }
    @JvmField val attributionProvider: Lazy<AttributionProvider> = from { it }
    @JvmField val eventCounter: Lazy<EventCounter> = from { it }
    @JvmField val idfaProvider: Lazy<IdfaProvider> = from { it.idfaProvider }
    @JvmField val configProvider: Lazy<ConfigProvider> = from { it.configProvider }
    @JvmField val debugFlags: Lazy<DebugFlags> = from { it }
    @JvmField val deviceIdentity: Lazy<DeviceIdentity> = from { it.deviceIdentity }
    @JvmField val revenueTracker: Lazy<RevenueTracker> = from { it }
    @JvmField val sessionCounter: Lazy<SessionCounter> = from { it }

    @JvmField val sessionStore: Lazy<SessionStore> = from { it }
    @JvmField val sessionConfig: Lazy<SessionConfig> = from { it.sessionConfig }
    @JvmField val coroutineScope: Lazy<CoroutineScope> = from { it.scope }
    @JvmField val screenStateStore: Lazy<ScreenStateStore> = from { it }
    @JvmField val screenEventBus: Lazy<ScreenEventBus> = from { it }
    @JvmField val database: Lazy<BillingDatabase> = from { it.billingDatabase }

    // Ads banner and extras
    @JvmField val sdkVersions: Lazy<SdkVersionSource> = from { it.sdkVersions }

    // Consent, notifications and the small parts
    @JvmField
    val workManager: Lazy<WorkManager> = from { WorkManager.getInstance(it.application) }

    /**
     * Becomes true on the first start and never turns false, since nothing clears the container.
     */
    val isStarted: Boolean
        get() = this::container.isInitialized

    /**
     * Compares by reference, so a different Application instance reads as not started. The
     * short-circuit keeps the container from being read before start.
     */
    fun isStartedFor(application: Application) = isStarted && this.application.value === application

    /**
     * May be called again; the last container given wins for every field.
     */
    fun start(appContainer: AppContainer) {
        container = appContainer
    }

    /** A field that always reads the current container, so a new start (a new Application) is seen. */
    private fun <T> from(get: (AppContainer) -> T): Lazy<T> = object : Lazy<T> {
        // Runs the getter against the current container on each read, so the result is never
        // stored.
        override val value: T
            get() = get(container)

        // Tracks start rather than whether this value was read, so all fields turn initialized
        // together.
        override fun isInitialized() = isStarted
    }
}
