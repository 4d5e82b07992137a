/*
 * Builds and holds the program's shared objects and hands them out through the many host
 * interfaces it implements, so one instance serves every dependency view. Properties initialize
 * top to bottom; eager ones that are passed this get a container still being built and can read
 * only what is declared above them, while by-lazy ones are built on first access. Two scopes split
 * the work: scope on Dispatchers.Default for analytics, sync and storage, and adScope on the main
 * thread for ads. Several accessors return the same instance under different interface names.
 * start runs after construction and launches the startup sync, the session forwarding, ad
 * initialization once the sync is done, and the ad journal.
 */
package pellevan.saykit.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import java.io.File
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.google.firebase.crashlytics.FirebaseCrashlytics
import pellevan.saykit.platform.CrashlyticsCrashReporter
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pellevan.saykit.feature.notification.NotificationAlarmScheduler
import pellevan.saykit.feature.notification.NotificationCenter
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
class AppContainer(@JvmField val application: Application) : ParamsDependencies, SessionHost, AnalyticsDelegate,
    LiveUpdateApi, LiveUpdatesHost,
    ChunkTrackerDependencies, BillingHost, Scoped, SupportPageHost, LoaderDependencies, AdManagerHost,
    AdBlockHost, OfflineAdsHost, WaterfallDependencies, SdkVersionHost,
    AppDependencies, WebShopReturnMonitorDependencies, OfferwallHost, SayPayBillingHost, SaypayEnvDependencies,
    AppUpdateDependencies, TimeProvider, ConsentDependencies, SharedPreferencesProvider, TaskServices,
    UserSegmentProvider, PlayTimeStore, AttributionProvider, EventCounter, DebugFlags, RevenueTracker, SessionCounter,
    SessionStore, ScreenStateStore, ScreenEventBus, ClockHolder, MainScopeSource,
    AdsProvider, RewardHandlerDependencies, RewardInsteadDependencies, SkipConsumer, ShowTimeSource, AdHost {
    /** Services of the device and the clock. */
    class Platform(context: Context) {
        /**
         * Each of these is created once with the application context, and the container forwards
         * its currentDuration and appInfo to these instances.
         */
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

    /**
     * Declared early because later initializers, such as timeDiffer and memoryProvider, read it
     * during construction.
     */
    @JvmField
    val platform = Platform(application)

    @JvmField
    val shared = Shared()

    val context: Context
        get() = application

    /**
     * Created before the eager classes that read the logger while they are built, such as the
     * network monitor and the billing request handler.
     */
    override val logger: Logger = DebugLogger()

    val dispatchers: DispatcherProvider = AppDispatchers()

    /**
     * SupervisorJob keeps one failed child from cancelling the other background work in this
     * scope.
     */
    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmField
    val gson: Lazy<Gson> = lazy {
        // Built on first use; Timeout and Duration values need these adapters to be read and
        // written as JSON.
        GsonBuilder().registerTypeAdapter(Timeout::class.java, TimeoutJsonAdapter())
            .registerTypeAdapter(Duration::class.java, DurationJsonAdapter()).create()
    }

    /**
     * Lazy, so the file named by PREFERENCES_NAME is opened on first access; the remote flags use
     * a separate file.
     */
    override val sharedPreferences: SharedPreferences by lazy {
        application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Forwards to platform, so every reader shares one clock instance.
     */
    override val currentDuration: CurrentDuration
        get() = platform.currentDuration

    /**
     * Shares the platform's CurrentDuration, so its differences use the same clock that
     * currentDuration exposes.
     */
    @JvmField
    val timeDiffer = TimeDiffer(platform.currentDuration)

    override fun getTimeDiffer(): TimeDiffer = timeDiffer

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
    /**
     * BatchSender reaches the HTTP client through this accessor, and AnalyticsServices reaches the
     * compressor through compressor.
     */
    fun httpClient(): HttpClientImpl = httpClient
    fun compressor(): Compressor = gzipCompressor
    override val crashReporter: CrashReporter = CrashlyticsCrashReporter(FirebaseCrashlytics.getInstance())
    override val memoryProvider: MemoryProvider = MemoryProviderImpl(platform)
    override val referrerData = ReferrerDataImpl()
    /**
     * One SessionConfig backs both configState and sessionSettings.
     */
    val sessionConfig by lazy { SessionConfig(sharedPreferences) }
    override val configState: ConfigState get() = sessionConfig
    val sessionSettings: SessionSettings get() = sessionConfig
    override val deviceIdentity by lazy { DeviceIdentityImpl(application) }
    override val idfaProvider = IdfaProviderImpl()
    override val saykitInfo by lazy { SayKitVersionHolder(this) }
    /**
     * One stopwatch is exposed both as playTime and as stopwatch.
     */
    val sessionStopwatch = SessionStopwatch(platform.currentDuration)
    override val playTime: PlayTime get() = sessionStopwatch
    val stopwatch: SessionStopwatch get() = sessionStopwatch
    /**
     * Receives the container while it is still being built, so anything it reads from it right
     * away must be declared above.
     */
    internal val sessionTracker = SessionTracker(this)
    override val sessionProvider: SessionProvider get() = sessionTracker
    override val languageProvider = LanguageProviderImpl()
    override val edidProvider = EdidProviderImpl()
    override val analyticsConfig = AnalyticsConfig()
    override val serverTime = ServerTime()
    /**
     * RemoteConfig is an object, so every reader shares the same one.
     */
    override val configProvider: ConfigProvider = RemoteConfig
    /**
     * Read on each access, so callers get the runtime section of whatever config RemoteConfig
     * holds at that moment.
     */
    override val runtimeConfig: RuntimeConfig get() = RemoteConfig.current.runtime
    /**
     * Must follow serverTime, which AnalyticsServices reads in its constructor.
     */
    val analyticsServices = AnalyticsServices(this)
    val eventsTracker = EventsTracker(this)
    /**
     * Its constructor already launches the batch-sending coroutine in scope, so sending runs from
     * the moment the container exists.
     */
    override val analyticsTracker = AnalyticsTracker(analyticsServices, eventsTracker, scope)
    override val chunkState = ChunkState(this)
    override val interstitialLostTracker = AdInterstitialLostTracker(this)
    val chunkTracker = ChunkTracker(this)
    override val analytics: Analytics get() = analyticsTracker
    internal val liveUpdateTimers = LiveUpdateTimers(this)
    internal val liveUpdatesCommandSender = LiveUpdatesCommandSender(this)
    val debugResponseTracker = DebugResponseTracker(analyticsServices, scope)
    val referrerSource = ReferrerSource(application, referrerData)
    val storageInitializer by lazy { StorageInitializer(application) }
    internal val coordinationStore: Lazy<Storage> = lazy { Storage }
    val backgroundSync: RemoteConfig get() = RemoteConfig
    /** The startup sync (InitialSyncJob: Storage, then the referrer and the remote config), started by [start]. */
    var remoteConfigJob: Job? = null
        /**
         * Only start assigns it, so it stays null until then.
         */
        private set
    val dispatcher = Dispatcher(this)
    private val session = Session(this)
    fun session(): Session = session

    // Purchases
    val billingDatabase: BillingDatabase by lazy {
        // Lazy, so the database is built on the first DAO request, with Migration5To6 registered.
        Room.databaseBuilder(application, BillingDatabase::class.java, BillingDatabase.NAME)
            .addMigrations(Migration5To6())
            .build()
    }

    val purchaseStorage = PurchaseStorage(this)

    override fun logger() = logger

    override fun purchaseRequestDao() = billingDatabase.purchaseRequestDao()

    override fun pendingPurchaseDao() = billingDatabase.pendingPurchaseDao()

    val purchaseTracker = PurchaseTracker(this)

    override val clock = object : Clock {
        // Clock work runs on the main dispatcher.
        override val context = Dispatchers.Main
    }

    @JvmField
    internal val purchaseStore = lazy { GuardedProvider(this) }
    // Debug menu and screens
    @JvmField
    val debugPreferences: Lazy<DebugPreferences> = lazy { DebugPreferences(application) }

    override val eventBus: EventBus by lazy { PlatformEventBus(logger) }

    /** The services that know the app's state: its current activity. */
    class Services {
        /**
         * The same ActivityTracker object also serves as settings and as the value of
         * settingsState.
         */
        val activityTracker: Any = ActivityTracker
    }

    override val services = Services()

    /**
     * Exposed as a read-only StateFlow, so holders of the container cannot set it.
     */
    val settingsState: StateFlow<Settings> = MutableStateFlow(ActivityTracker)

    val ageApiAccess by lazy { AgeApiAccessOwner(this) }

    val shortcutCreator by lazy { ShortcutCreator(this) }

    @JvmField
    val debugLogStore: Lazy<DebugLogStore> = lazy { DebugLogStore() }

    @JvmField
    val screenRepository: Lazy<ScreenRepository> = lazy { ScreenRepository() }

    override val settings: Settings = ActivityTracker

    val updateSource = UpdateSource(this)

    val updateComponent by lazy { UpdateComponent(application) }

    val appUpdateManager = AppUpdateManager(this)

    // Ads: initialization, mediation and loading
    /** The ads run on the main thread, where the ad SDKs call back. */
    private val adScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * The load side's locator: its scope is adScope, so loads run on the main thread; smartUser is
     * made once with the container, and loadEnvironment is made on first use.
     */
    internal val adLoading = object : AppServiceLocator {
        override val scope get() = adScope
        override val currentDuration get() = this@AppContainer.currentDuration
        override val smartUser = SmartUser()
        override val analytics get() = this@AppContainer.analytics
        override val loadEnvironment by lazy { LoadEnvironmentImpl(this@AppContainer) }
    }
    val settingsProvider = SettingsProviderImpl()
    override fun settings(): Any = settingsProvider
    override fun scope(): CoroutineScope = adScope
    val primaryProvider: AdProvider = MaxProvider(application)
    val fallbackProvider: AdProvider = AdmobProvider(application)
    /**
     * One registry answers both mediationRegistry and provider.
     */
    private val mediation by lazy { MediationRegistry(this) }
    override fun mediationRegistry(): MediationRegistry = mediation
    /**
     * Each ad type gets its own coordinator wrapped in a RetryScheduler, and both share adLoading;
     * this one instance answers interstitialAdUnit, interstitialLoader, interstitialManager and
     * getInterstitialStore.
     */
    private val interstitialUnit by lazy { RetryScheduler(AdFullscreenLoadCoordinator(AdType.Interstitial, adLoading), this) }
    /**
     * Likewise, one rewarded instance answers rewardedAdUnit, rewardedLoader, rewardedPreloader's
     * provider and getRewardedStore.
     */
    private val rewardedUnit by lazy { RetryScheduler(AdFullscreenLoadCoordinator(AdType.Rewarded, adLoading), this) }
    override fun interstitialAdUnit(): RetryScheduler = interstitialUnit
    override fun rewardedAdUnit(): RetryScheduler = rewardedUnit
    override fun debugMenu() = debugPreferences.value
    private val adUnits = AdUnitRegistry()
    override fun adUnitRegistry() = adUnits
    /**
     * Runs the block on adScope, so on the main thread, and returns its Job.
     */
    override fun launchLazily(block: suspend () -> Unit) = adScope.launch { block() }
    /**
     * Reads a field assigned further down, so it gives that field's value only once construction
     * has passed that line.
     */
    override fun bannerManager() = bannerManager
    /**
     * Lazy, so showServices, declared below, exists by the time this is first built.
     */
    private val showController by lazy { AdManagerFullscreen(showServices) }
    override fun adShowController() = showController
    private val watcher by lazy { AdWatcher(this) }
    override fun adWatcher() = watcher
    private val khan by lazy { KhanManager(this) }
    override fun khanManager() = khan
    fun sayKitConfigHolder() = settingsProvider
    /**
     * Two separate trackers, both created with true.
     */
    private val appState = StateTracker(true)
    fun appStateTracker() = appState
    private val screenState = StateTracker(true)
    fun screenStateTracker() = screenState
    private val safeArea = SafeAreaTracker()
    fun safeAreaTracker() = safeArea
    private val cache by lazy { AdCache(this) }
    fun adCache() = cache
    private val timer by lazy { SessionTimer(this) }
    fun sessionTimer() = timer
    fun debugFlags() = remoteFlags
    fun interstitialLoader() = interstitialUnit
    fun rewardedLoader() = rewardedUnit
    /**
     * Touching this builds loadEnvironment if it was not built yet.
     */
    fun adEventTracker() = adLoading.loadEnvironment.messageBus
    private val khanConfig = KhanConfigHolder()
    fun khanConfigHolder() = khanConfig
    /**
     * Lazy; start first touches it only after the startup sync finishes.
     */
    val adManager by lazy { AdManager(this) }

    // Ads show
    /** The debug ad units' host: a debug ad's report waits in [debugReports] until closed. */
    val debugReports = ReporterImpl()
    override fun reporter() = debugReports
    override fun adServices() = showServices
    override fun provider() = mediation
    val showTimes by lazy { FullscreenShowTimes(this) }
    override val stats = ShowStats()
    override val preferences: SharedPreferences get() = sharedPreferences
    override fun khanAds() = khan
    override val skipTracker by lazy { KhanSkipTracker(this) }
    override val timers by lazy { SkipTimers(this, adScope) }
    /**
     * The same KhanManager also serves khanManager and khanAds.
     */
    override val rewardStore get() = khan
    val rewardHandler by lazy { RewardHandler(this) }
    val rewardInstead by lazy { RewardInsteadWrapper(this) }
    val interstitialDecider by lazy { InterstitialDecider(this) }
    private val replacementState = SyncState()
    /**
     * Returns the RetryScheduler's adSpec, creating the interstitial unit if it does not exist
     * yet.
     */
    override fun getInterstitialStore(): LoaderStore = interstitialUnit.adSpec
    override fun getRewardedStore(): LoaderStore = rewardedUnit.adSpec
    private val adState = AdStateTrackerImpl()
    fun adStateTracker() = adState
    override fun getSettingsContainer() = settingsProvider
    override fun getStateHolder() = replacementState
    /**
     * One ShowingAdTracker serves as the fullscreen ad listener, the display listener, the
     * impression listener and the showing-ad tracker.
     */
    private val fullscreenTracker = ShowingAdTracker()
    private val showEvents by lazy { ShowEvents(analyticsTracker) }
    /**
     * The show side's services: its eager members are built with the container and its lazy ones
     * on first call, and members built with this get this object, not the container.
     */
    internal val showServices: SdkServices = object : SdkServices {
        private val rules by lazy { PlacementRules(showTimes, timeDiffer) }
        private val fallback = FallbackAds()
        private val watch = WatchTimer(this)
        private val foreground = ForegroundTimer(this)
        private val monitor by lazy { DisplayMonitor(debugPreferences.value) }
        // One provider per ad type serves as both its preloader and its provider.
        private val interstitials by lazy { FullscreenAdProvider(AdType.Interstitial, interstitialUnit) }
        private val rewardeds by lazy { FullscreenAdProvider(AdType.Rewarded, rewardedUnit) }
        private val memoryInfo = MemoryInfo()
        // Reads adLoading's smartUser during construction, which works because adLoading is
        // declared above.
        private val premiumState = Premium(adLoading.smartUser.state)
        private val lock = InterstitialLock()
        private val counters by lazy { ShowCounters { sharedPreferences } }
        // One Ltv answers both ltv and impressionRevenue.
        private val ltvValue = Ltv()
        private val networks = NetworkSettingsSource()
        private val skips by lazy { SkipLogger(showEvents) }
        override val container get() = this@AppContainer
        override val adShowTracker get() = showTimes
        override val fullscreenAdListener get() = fullscreenTracker
        override val interstitialManager get() = interstitialUnit
        override fun placementRules() = rules
        override fun replacementPolicy() = interstitialDecider
        override fun fallbackAds() = fallback
        override fun watchTimer() = watch
        override fun foregroundTimer() = foreground
        override fun events() = showEvents
        override fun displayListener() = fullscreenTracker
        override fun displayMonitor() = monitor
        override fun interstitialPreloader() = interstitials
        override fun rewardedPreloader() = rewardeds
        override fun interstitialProvider() = interstitials
        override fun rewardedProvider() = rewardeds
        override fun memory() = memoryInfo
        override fun interstitialSettings() = settingsProvider
        override fun premium() = premiumState
        // The first call builds the container's lazy SkipTimers.
        override fun adsSuppression() = timers.noAdsTimer
        override fun interstitialLock() = lock
        override fun showCounters() = counters
        override fun showingAdTracker() = fullscreenTracker
        override fun ltv() = ltvValue
        override fun impressionRevenue() = ltvValue
        override fun showTimes() = this@AppContainer.showTimes
        override fun lostTracker() = interstitialLostTracker
        override fun impressionListener() = fullscreenTracker
        override fun logger() = this@AppContainer.logger
        override fun offerwall() = offerwallManager
        override fun scope() = adScope
        // Both scope and mainScope hand out the same main-thread adScope.
        override fun mainScope() = adScope
        override fun networkSettings() = networks
        override fun firebase() = firebaseAnalyticsTracker
        override fun skipLogger() = skips
        override fun errorReporter() = crashReporter
        override fun getCurrentDuration() = platform.currentDuration
        override fun getCurrentDateTime() = shared.currentDateTime
        override fun getTimeDiffer() = timeDiffer
        private val watchSeconds by lazy { IntPref(sharedPreferences, "ad_watch_seconds") }
        override fun addAdWatchSeconds(seconds: Int) {
            // Reads the stored value, adds to it and writes it back: a stored 30 plus 15 gives 45.
            watchSeconds.value += seconds
        }
    }

    // Ads: banner, native ads, waterfall, journal, network checks, versions, offline policy
    internal val networkMonitor = NetworkMonitor(AppContext(application, logger))
    internal fun connectionMonitor() = networkMonitor
    val debugLoggerProvider = DebugLoggerProvider { logger }
    internal val adJournal = AdJournal(this)
    val waterfallReporter = WaterfallReporter(this)
    val nativeAds = NativeAds(this)
    /**
     * Kept in its own preferences file, apart from PREFERENCES_NAME.
     */
    override val remoteFlags by lazy { RemoteFlags(application.getSharedPreferences("saykit_debug", Context.MODE_PRIVATE)) }
    val offlineAdsPolicy = OfflineAdsPolicy(OfflineAdsSettings(this))
    internal val sdkVersions = SdkVersionProvider(this)
    val bannerState: Any = AdBannerState(this)
    val bannerManager = BannerCoordinator(this)
    /**
     * Builds a fresh check, and a fresh AdBlockConfig, on each call.
     */
    fun dnsAdBlockCheck(host: String) = DnsAdBlockCheck(AdBlockConfig(this), host)
    override fun dnsResolver(): Any = okhttp3.Dns.SYSTEM
    override fun failureReporter(): Any = FailureReporter(this)
    override fun getSerializer(): SerializerProvider = DefaultSerializerProvider(this)
    fun getGson(): Gson = gson.value
    override fun analytics() = analytics
    override fun purchaseTracker() = purchaseTracker
    val purchaseRevenueReporter = PurchaseRevenueReporter()
    val adjustTracker by lazy { AdjustTracker(application) }
    val firebaseAnalyticsTracker by lazy { FirebaseAnalyticsTracker(application) }
    val appSettingsProvider by lazy { AppSettingsProviderImpl(application) }
    val purchaseApi = object : PurchaseApi {}
    val sayPayStorage = SayPayStorageImpl(SayPayComponent(this))
    override fun sayPayStorage() = sayPayStorage
    val sayPayBilling = SayPayBilling(this)
    /**
     * Eager, so building the container also builds Gson; it needs sayPayStorage and logger, both
     * declared above.
     */
    val billingRequestHandler = BillingRequestHandler(BillingRequestHandler.Dependencies(gson.value, logger, sayPayStorage))
    override fun getConfig() = RemoteConfig.current
    override fun getRemoteConfig() = RemoteConfig
    val saypayEnvResolver = SaypayEnvResolver(this)
    private val preferencesDataStore by lazy {
        // Lazy, so this container keeps one DataStore over this file; DataStore allows only one
        // active instance per file.
        PreferenceDataStoreFactory.create { File(application.filesDir, "datastore/saykit.preferences_pb") }
    }
    override fun dataStore() = preferencesDataStore
    override fun dispatchers() = dispatchers
    override fun gson() = gson.value
    val authIdStore = AuthIdStore(this)
    val loginProfileManager = LoginProfileManager(this)
    /**
     * Registered while the container is built, so it gets the lifecycle callbacks of activities
     * created after that.
     */
    private val lifecycleTracker = LifecycleTrackerImpl().also { application.registerActivityLifecycleCallbacks(it) }
    override fun tracker() = lifecycleTracker
    override fun logContext() = logger
    val webShopReturnMonitor = WebShopReturnMonitor(this, scope)
    val offerwallParams = OfferwallParams(this)
    val offerwallManager = OfferwallManager(this)
    private val offerwallTracker = OfferwallTracker(this)
    override fun offerwallTracker() = offerwallTracker
    override fun backgroundScope() = scope
    /**
     * A new launcher, and below a new store opener, are made on each call.
     */
    override fun appLauncher() = AppLauncher(application)
    override fun storeOpener() = StoreOpener(application)
    val storeHelper = StoreHelperImpl(this)
    val realmParams = RealmParams(this)

    // Consent, notifications and the small parts
    val consentServices = ConsentServices(this)
    private val consentStorageImpl by lazy { ConsentStorageImpl(consentServices, sharedPreferences) }
    private val consentMediationImpl by lazy { ConsentMediationImpl(consentServices) }
    private val googleConsent by lazy { GoogleConsentControllerImpl(consentServices) }
    override fun consentStorage() = consentStorageImpl
    override fun consentMediation() = consentMediationImpl
    /**
     * Makes a new ConsentUpdater on each call, over the shared consent storage.
     */
    override fun consentUpdater() = ConsentUpdater(consentStorageImpl)
    override fun googleConsentController() = googleConsent
    internal val gdprConsentController by lazy { GdprConsentController(this) }
    val gdprPrefs = GdprPrefs(this)
    val urlOpener = UrlOpener()
    val unityConsentController = UnityConsentController(this)
    val notificationCenter = NotificationCenter(logger)
    val notificationAlarmScheduler = NotificationAlarmScheduler(this)
    val taskFactory = TaskFactory(this)
    val volumeTracker = VolumeTracker(this)
    val sensorMonitor by lazy { SensorMonitor(application) }
    val preferencesHolder = PreferencesHolder(this)
    override val dispatcherProvider: DispatcherProvider
        get() = dispatchers
    /**
     * Each call gives a new AppScope that delegates to scope, so all of them share its Job and
     * Dispatchers.Default.
     */
    override val scopeProvider = ScopeProvider { object : AppScope, CoroutineScope by scope {} }

    /** Starts what the program starts, once, from the start. */
    fun start(activity: Activity) {
        logger.debug("[AppContainer][start] ${activity.javaClass.simpleName}")
        // Analytics, sessions, server calls, remote config
        scope.launch(Dispatchers.IO) { idfaProvider.load(application) }
        // Assigned before the ad launch below reads it; if the job were still null there, that
        // launch would skip waiting for the sync.
        remoteConfigJob = scope.launch(dispatchers.background.value) { InitialSyncJob().execute() }
        // UNDISPATCHED runs the coroutine at once on the calling thread until it first suspends,
        // so collection begins before start returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Every session event, whatever it holds, is dispatched as SessionEvent.Started.
            sessionTracker.sessionEvents.collect { dispatcher.handleEvent(SessionEvent.Started) }
        }
        // A host engine's Activity that takes the program's events
        (activity as? EventSender)?.let { SdkSingletons.eventSender = it }
        // Debug menu and screens
        ActivityTracker.track(activity)
        // Ads: initialization, mediation and loading, once the remote config is in
        adScope.launch { remoteConfigJob?.join(); adManager.startInitialization() }
        // Ads: the journal keeps each loaded fullscreen ad
        adLoading.loadEnvironment.messageBus.events.filterIsInstance<FullscreenAdLoaded>()
            .onEach { adJournal.addJournalEntry(it.type, it.adInfo, it.isReload, it.sessionEventCount) }
            .launchIn(scope)
        // Purchases
        adjustTracker // starts Adjust with the manifest's app token, when there is one
        // Passes the intent of the activity given to start.
        scope.launch { webShopReturnMonitor.onApplicationCreated(activity.intent) }
        // Consent: the ad networks are told the saved consent
        consentMediationImpl.applyConsent()
        // Runs on the main dispatcher taken from the container's dispatchers.
        scope.launch(dispatchers.main.value) { volumeTracker.track() }
    }

    companion object {
        /**
         * The file name of the main SharedPreferences.
         */
        const val PREFERENCES_NAME = "saykit"
    }
}
