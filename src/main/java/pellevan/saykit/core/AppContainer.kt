package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import java.io.File
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import kotlinx.coroutines.launch
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pellevan.saykit.platform.CrashlyticsCrashReporter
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
class AppContainer(@JvmField val application: Application) : ParamsDependencies, SessionHost, AnalyticsDelegate, ChunkTrackerDependencies,
    BillingHost, Scoped, AppDependencies, ReturnMonitorState, OfferwallHost, SayPayBillingHost, SaypayEnvDependencies {
    /** Services of the device and the clock. */
    class Platform(context: Context) {
        val currentDuration: CurrentDuration = AndroidCurrentDuration()
        val appInfo: AppInfo = AndroidAppInfo(context)
        val manifestParameters = ManifestParameters(context)
        val ramInfoProvider = RamInfoProvider(context)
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

    override val logger: Logger = DebugLogger()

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

    override val idGenerator = IdGenerator()

    override val appInfo: AppInfo
        get() = platform.appInfo

    override val systemInfoProvider: SystemInfoProvider
        get() = shared.systemInfoProvider

    override val currentDateTime: CurrentDateTime
        get() = shared.currentDateTime

    // Analytics, sessions, server calls, remote config
    private val httpClient = HttpClientImpl()
    private val gzipCompressor = GzipCompressor()
    fun httpClient(): HttpClientImpl = httpClient
    fun compressor(): Compressor = gzipCompressor
    override val crashReporter: CrashReporter = CrashlyticsCrashReporter(FirebaseCrashlytics.getInstance())
    override val memoryProvider: MemoryProvider = MemoryProviderImpl(platform)
    override val referrerData = ReferrerDataImpl()
    val sessionConfig by lazy { SessionConfig(sharedPreferences) }
    override val configState: ConfigState get() = sessionConfig
    val sessionSettings: SessionSettings get() = sessionConfig
    override val deviceIdentity by lazy { DeviceIdentityImpl(application) }
    override val idfaProvider = IdfaProviderImpl()
    override val saykitInfo by lazy { SayKitVersionHolder(this) }
    val sessionStopwatch = SessionStopwatch(platform.currentDuration)
    override val playTime: PlayTime get() = sessionStopwatch
    val stopwatch: SessionStopwatch get() = sessionStopwatch
    internal val sessionTracker = SessionTracker(this)
    override val sessionProvider: SessionProvider get() = sessionTracker
    override val languageProvider = LanguageProviderImpl()
    override val edidProvider = EdidProviderImpl()
    override val analyticsConfig = AnalyticsConfig()
    override val serverTime = ServerTime()
    override val configProvider: ConfigProvider = RemoteConfig
    override val runtimeConfig: RuntimeConfig get() = RemoteConfig.current.runtime
    val analyticsServices = AnalyticsServices(this)
    val eventsTracker = EventsTracker(this)
    override val analyticsTracker = AnalyticsTracker(analyticsServices, eventsTracker, scope)
    override val chunkState = ChunkState(this)
    override val interstitialLostTracker = AdInterstitialLostTracker(this)
    val chunkTracker = ChunkTracker(this)
    val analytics: Analytics get() = analyticsTracker
    val debugResponseTracker = DebugResponseTracker(analyticsServices, scope)
    /** The remote config's first load, started by [start]. */
    var remoteConfigJob: Job? = null
        private set

    // Purchases
    val billingDatabase: BillingDatabase by lazy {
        Room.databaseBuilder(application, BillingDatabase::class.java, BillingDatabase.NAME)
            .addMigrations(Migration5To6())
            .build()
    }
    override fun logger() = logger
    override fun purchaseRequestDao() = billingDatabase.purchaseRequestDao()
    override fun pendingPurchaseDao() = billingDatabase.pendingPurchaseDao()
    override fun analytics() = analytics
    val purchaseStorage = PurchaseStorage(this)
    val purchaseTracker = PurchaseTracker(this)
    override fun purchaseTracker() = purchaseTracker
    val purchaseRevenueReporter = PurchaseRevenueReporter()
    val adjustTracker by lazy { AdjustTracker(application) }
    val firebaseAnalyticsTracker by lazy { FirebaseAnalyticsTracker(application) }
    val appSettingsProvider by lazy { AppSettingsProviderImpl(application) }
    override val clock = object : Clock {
        override val context = Dispatchers.Main
    }
    @JvmField
    internal val purchaseStore = lazy { GuardedProvider(this) }
    val purchaseApi = object : PurchaseApi {}
    val sayPayStorage = SayPayStorageImpl(SayPayComponent(this))
    override fun sayPayStorage() = sayPayStorage
    val sayPayBilling = SayPayBilling(this)
    val billingRequestHandler = BillingRequestHandler(BillingRequestHandler.Dependencies(gson.value, logger, sayPayStorage))
    override fun getConfig() = RemoteConfig.current
    override fun getRemoteConfig() = RemoteConfig
    val saypayEnvResolver = SaypayEnvResolver(this)
    private val preferencesDataStore by lazy {
        PreferenceDataStoreFactory.create { File(application.filesDir, "datastore/saykit.preferences_pb") }
    }
    override fun dataStore() = preferencesDataStore
    override fun dispatchers() = dispatchers
    override fun gson() = gson.value
    val authIdStore = AuthIdStore(this)
    val loginProfileManager = LoginProfileManager(this)
    private val lifecycleTracker = LifecycleTrackerImpl().also { application.registerActivityLifecycleCallbacks(it) }
    override fun tracker() = lifecycleTracker
    override fun logContext() = logger
    val webShopReturnMonitor = WebShopReturnMonitor(this, scope)
    val offerwallParams = OfferwallParams(this)
    val offerwallManager = OfferwallManager(this)
    private val offerwallTracker = OfferwallTracker(this)
    override fun offerwallTracker() = offerwallTracker
    override fun backgroundScope() = scope
    override fun appLauncher() = AppLauncher(application)
    override fun storeOpener() = StoreOpener(application)
    val storeHelper = StoreHelperImpl(this)
    val realmParams = RealmParams(this)

    /** Starts what the program starts, once, from the start. */
    fun start(activity: Activity) {
        logger.debug("[AppContainer][start] ${activity.javaClass.simpleName}")
        // Analytics, sessions, server calls, remote config
        scope.launch(Dispatchers.IO) { idfaProvider.load(application) }
        remoteConfigJob = scope.launch { RemoteConfig.load(this@AppContainer) }
        // Purchases
        scope.launch { webShopReturnMonitor.onApplicationCreated(activity.intent) }
    }

    companion object {
        const val PREFERENCES_NAME = "saykit"
    }
}
