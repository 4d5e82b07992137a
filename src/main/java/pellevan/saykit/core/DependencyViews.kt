package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The services the dependency views name (AppComponent, AppEnvironment, CoreDependencies, PromoDependencies,
// SdkComponents, ... which nothing implements): each is known here by name alone.
interface SettingsContainer
interface Network
interface Repository
interface Scheduler
interface NetworkConfig
interface InfrastructureProviders
interface Stats
interface Preferences
interface Wallet
interface Cache
interface HttpService
interface SayKitVersion
interface Destinations
interface NavigatorSource
interface Screens
interface VisibilityHolder
interface AppProvider
interface DeviceInfo
interface LocalCache
interface UserSettings
interface ComponentApi
interface AnalyticsLog
interface PreferenceProvider
interface StorageProvider
interface SessionStats
interface Ticker
interface AppSettings
interface ApiClient
interface Tracker
interface Metrics
interface Navigator
interface StateHolder
interface Inventory
interface Counter
interface Telemetry
interface Router
interface OfferwallRepository
interface AppConfig
interface Placements
interface BidStore
interface BidProvider
interface BillingApiModule
interface Account
interface RemoteSource
interface Events
interface AnalyticsService
interface InstallTracker
interface ScreenNavigator
interface CountryCode
interface EventQueue
interface UserProperties
interface LocaleProvider
interface UserIdProvider
interface TimeZoneProvider
interface InstallationIdProvider
interface AdSettings
interface RequestClient
interface JsonCodec
interface AdStorage
interface ServiceLocatorProvider
interface DatabaseHolder
interface Notifier
interface Encryptor
interface ContextStateHolder
interface MainScopeHolder

// Markers and base types of the small value classes.
interface BaseMarker
interface Policy
interface FeatureModule
interface OptionalFeature
interface LogHandler
interface FetchState
open class SdkBaseModel
open class SettingsValue
open class ErrorHolder
interface ValueHolder

/** A status with its code (AvailableState). */
abstract class AvailabilityStatus {
    abstract val code: Long
}

/** An action that may be available, and its result (NoOpAction). */
interface SuspendAction {
    val isAvailable: Boolean

    suspend fun getResult(): ActionResult
}

enum class ActionResult { NONE }

/** The program's error codes by number (ErrorCodeLookup); the files name none. */
enum class ErrorCode(@JvmField val code: Int) {
    ;

    companion object {
        @JvmField
        val allEntries = entries
    }
}

/** Writes error lines to the program's log (ErrorLogger.logWithDefaults). */
class ErrorLoggerImpl(private val logger: Logger) : ErrorLogger {
    fun log(prefix: String, message: String, code: Long, source: String, stacktrace: String?) {
        logger.error("[$prefix] $message code=$code source=$source${stacktrace?.let { "\n$it" } ?: ""}")
    }
}

/** The clock and the SDK's settings (DelegatingProvider). */
interface SdkConfigProvider {
    val clock: Clock
    val settings: SdkSettings
}

interface SdkConfigAccess : SdkConfigProvider

/** Has the program's clock (the container). */
interface ClockHolder {
    val clock: Clock
}

/** Has the main dispatcher and the app's scope (the container). */
interface MainScopeSource {
    val dispatcherProvider: DispatcherProvider
    val scopeProvider: ScopeProvider
}

/** The app's coroutine scope. */
interface AppScope : CoroutineScope

/** MainDispatchScope.runOnMain's work on the main thread: it only gets there. */
class RunOnMainBlock(private val owner: MainDispatchScope) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {}
}

/** Passes each value on to the downstream collector (also read as CollectorAdapter, CollectorWrapper, DownstreamCollector). */
class ForwardingCollector<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) = downstream.emit(value)
}

typealias CollectorAdapter<T> = ForwardingCollector<T>
typealias CollectorWrapper<T> = ForwardingCollector<T>
typealias DownstreamCollector<T> = ForwardingCollector<T>

/** An analytics event as tracked (FilteringCollector). */
typealias TrackedEvent = AnalyticsEvent

/** A value carried inside another (UnwrappingCollector). */
class Wrapped(val payload: Any?)

/** Runs its work one caller at a time (MutexLockContinuation resumes it). */
interface MutexOwner {
    suspend fun runExclusive(): Any?
}

/** A flow collected by CollectFlowContinuation's owner. */
interface CollectFlow<T> {
    suspend fun collect(collector: FlowCollector<T>?): Any?
}

/** Follows a state source; each state that isn't null goes to [onState] (FlowCollectLambda). */
interface StateObserver {
    val dependencies: Dependencies

    fun onState(state: Any)

    interface Dependencies {
        val stateSource: StateSource
    }

    interface StateSource {
        val state: Flow<Any?>
    }
}

class StateObserverCollector(private val owner: StateObserver) : FlowCollector<Any> {
    override suspend fun emit(value: Any) = owner.onState(value)
}

