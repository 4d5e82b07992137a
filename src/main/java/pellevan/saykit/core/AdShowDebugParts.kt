package pellevan.saykit.core

import android.content.SharedPreferences
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first

// Debug test ads (DebugAdController, LoadDebugAdCoroutine)

/** One step of a debug ad unit's load path: how the load ends, after how long, repeated [repeatCount] more times. */
class PathSegment(
    private val network: String = "debug",
    private val creativeId: String = "debug_creative",
    private val cpm: Double = 0.01,
    private val success: Boolean = true,
    private val code: Int = 0,
    private val delayMs: Long = 100,
    private val repeatCount: Int = 0,
) {
    fun getRepeatCount() = repeatCount
    fun loadDelay(): Duration = delayMs.milliseconds
    fun isSuccess() = success
    fun errorCode() = code
    fun network() = network
    fun ssp() = network
    fun revenue() = cpm / 1000
    fun cpm() = cpm
    fun creativeId() = creativeId
}

typealias DebugAdConfig = PathSegment

/** A debug ad unit's load request: its attempt number, bid and activity. */
class LoadStart(val attempt: Int, val bid: Double? = null, val activityProvider: Any? = null)

/** A loaded debug ad (LoadedEvent's seven-field form). */
class DebugLoadedEvent(
    val adUnitId: String, val network: String, val ssp: String, val revenue: Double, val adType: String,
    val mediation: MediationType, val bid: Double?,
) {
    val revenuePrecision = "exact"
    fun filteredRevenue(): Double? = null
}

typealias LoadFailedEvent = AdErrorEvent

/** A debug ad's load or show error. */
class AdErrorEvent(override val adUnitId: String, mediation: MediationType, override val code: Int, override val message: String) : HideReason {
    override val responseInfo = mediation
    override val isClickable = false
    override val isFinal = true
    override val isVisible = false
    override fun canRetry() = false
}

/** The loaded debug ad: its path step [segment], its load [loadedEvent], the activity [c], the step's [visit]. */
class DebugAdSnapshot(val segment: PathSegment, val loadedEvent: DebugLoadedEvent, val c: Any?, val visit: Int)

typealias DebugLoadedAd = DebugAdSnapshot

/** A load's answer: a loaded debug ad makes the ad unit ready with it, a failure drops the load. */
internal fun KeyedStateMachine.update(event: Any) = when (event) {
    is DebugLoadedEvent -> completeLoad(DebugAd(event.adUnitId, event.mediation, event.network, event.revenue, null))
    else -> settle(event as LoadFailedEvent)
}

/** A debug ad unit in a network ad unit's place: the loaders drive its DebugAdController. */
internal class DebugAdUnit(private val controller: DebugAdController) : AdController {
    override val state get() = controller.state
    override val isReady get() = controller.hasCurrentAd() && state is ReadyState
    override val scope get() = controller.scope()
    override fun load(request: TokenRequest) = controller.startLoad(LoadStart(request.requestId))
    override fun show(adInfo: AdInfo, placement: String?, customData: String?) =
        controller.showDebugAd(adInfo, placement.orEmpty(), customData.orEmpty())
    override fun setListener(listener: ((Any?) -> Unit)?) = controller.setListener(listener)
}

/** What a debug ad unit draws on. */
interface AdHost {
    fun adServices(): Any?
    fun provider(): Any?
    fun scope(): CoroutineScope
    fun reporter(): Any
    fun logger(): Logger = ServiceLocator.appContainer.value.logger
}

/** A fullscreen ad unit that loads and shows one ad. */
internal interface AdFlow {
    val state: AdControllerState
    fun hasCurrentAd(): Boolean
    fun setListener(listener: ((StateMachineEvent) -> Unit)?)
    fun startLoad(request: LoadStart): Boolean
    fun showDebugAd(adInfo: AdInfo, placement: String, customData: String): Boolean
}

/** A debug ad's report shown in place of the ad. */
data class DebugReport(val id: String, val title: String, val description: String, val rewarded: Boolean)

/** Posts the debug ads' reports; a report stays up until [close]. */
class ReporterImpl {
    val reports = MutableSharedFlow<DebugReport>(replay = 16)
    val closed = MutableSharedFlow<String>(extraBufferCapacity = 16)

    fun report(report: DebugReport) = reports.tryEmit(report)

    fun close(id: String) = closed.tryEmit(id)
}

internal class ShowDebugAdLambda(
    private val controller: DebugAdController, private val snapshot: DebugAdSnapshot, private val adInfo: AdInfo, private val customData: String?,
) {
    suspend fun run() = controller.runDebugAd(snapshot, adInfo, customData)
}

/** Waits for the debug ad's report to close, then hides the ad. */
internal class MonitorLambda(private val controller: DebugAdController, private val showId: String, private val ad: Any) {
    suspend fun run() {
        (controller.reporter() as ReporterImpl).closed.first { it == showId }
        controller.stateHolder.release(ad)
    }
}

// A server creative's show (ShowCreativeLambda)

class AdStateTrackerImpl {
    var enabled = false
    var lastAdType: AdType? = null
}

/** The player's session as the creative show reads it: its number, and this run's impressions and ad requests. */
class SessionImpl(val number: Int, private val impressions: Int, private val requests: Int) {
    fun impressionCount() = impressions
    fun requestCount() = requests
}

class AppInfoImpl(private val version: String) {
    fun version() = version
}

class PlayTimeImpl(private val stopwatch: SessionStopwatch) {
    fun total(): Duration = stopwatch.elapsed
}

class ConnectionImpl internal constructor(private val monitor: NetworkMonitor) {
    fun type() = monitor.connectionType
}

class DeviceImpl {
    val model: String = android.os.Build.MODEL
}

class DeviceIdsImpl(val primaryId: String?, val secondaryId: String?)

class RequestIdsImpl {
    val random = Random.Default
}

class AdCounterSnapshot(val requestsTotal: Int, val requestsSession: Int, val showsTotal: Int, val showsSession: Int)

/** Fullscreen requests, all time (preferences) and this session; the shows are the show counters'. */
class AdCountersImpl(val deps: ShowCounterPrefs, private val shows: ShowCounters) {
    val interstitialRequestsTotal = IntPref(deps.preferences(), "inter_requests")
    val interstitialShowsTotal get() = shows.interstitialShows
    val rewardedRequestsTotal = IntPref(deps.preferences(), "rew_requests")
    val rewardedShowsTotal get() = shows.rewardedShows
    var interstitialRequestsSession = 0
    val interstitialShowsSession get() = shows.interstitialSessionShows
    var rewardedRequestsSession = 0
    val rewardedShowsSession get() = shows.rewardedSessionShows
}

object NetworkNames {
    fun normalize(name: String) = normalizeNetworkName(name)
}

/** A network's show attempts are its shows so far (ShowCounters). */
typealias AttemptCounterKey = CounterKey

/** The parts a creative's parameter string is made of. */
class CreativeParamsImpl(container: AppContainer) {
    val deps = CreativeDeps(container)
}

class CreativeDeps(private val container: AppContainer) {
    private val counters = AdCountersImpl({ container.sharedPreferences }, container.showServices.showCounters())
    fun session() = SessionImpl(
        container.session().number,
        counters.interstitialShowsSession + counters.rewardedShowsSession,
        container.interstitialAdUnit().loader.coordinator.requestCounter + container.rewardedAdUnit().loader.coordinator.requestCounter,
    )
    fun appInfo() = AppInfoImpl(container.appInfo.version.name.orEmpty())
    fun playTime() = PlayTimeImpl(container.sessionStopwatch)
    fun connection() = ConnectionImpl(container.networkMonitor)
    fun device() = DeviceImpl()
    fun adCounters() = counters
    // The ids the request parameters send: device_id and idfa.
    fun deviceIds() = DeviceIdsImpl(container.deviceIdentity.deviceId, container.idfaProvider.idfa)
    fun requestIds() = RequestIdsImpl()
}

typealias LoadedState = ReadyState

data class AdUnitRef(val adUnitId: String, val source: String)

fun AdPayload.source(): String = network.name

val AdType.label: String
    get() = value

/** A loader's ad unit as the creative show sees it: its state, and its show with the parameter string as custom data. */
internal class Creative(private val unit: AdController) {
    val state get() = unit.state
    fun isReady() = unit.isReady
    fun show(payload: AdInfo, placement: String, parameters: String) = unit.show(payload, placement, parameters)
}

/** The requests an ad unit is showing; [onChanged] rebuilds what the unit's readers see. */
internal class ActiveRequests(private val changed: () -> Unit) {
    val ids = HashSet<Int>()
    fun onChanged() = changed()
}

/** The creative show's view of an ad type's ad unit: its ad units by loader, its shows' start times, the shows on screen. */
internal class CreativeLoader(private val scheduler: LoadScheduler) {
    val creatives = CreativeStore(scheduler.adapterRegistry)
    val startedAt = HashMap<Int, Duration>()
    val active = ActiveRequests(scheduler::rebuildSnapshot)
    fun currentTime() = scheduler.clock.value

    /** The ad shown under [token] closed or failed. */
    fun finish(token: Int) {
        startedAt.remove(token)
        if (active.ids.remove(token)) active.onChanged()
    }
}

internal class CreativeStore(private val registry: AdapterRegistry) {
    fun find(key: AdapterKey) = registry.adapters[key]?.let(::Creative)
}

internal class FullscreenControllerImpl(val loader: CreativeLoader)

object EventLogger {
    fun log(analytics: Analytics, type: String, value: Int, value2: Int, value3: Int, details: String?, message: String?, mask: Int) =
        analytics.track(type, value, value2, value3, details, message)
}

internal fun AdManagerFullscreen.controllerFor(adType: AdType) = FullscreenControllerImpl(adProvider(adType).creativeLoader)

/** A creative that wasn't ready fails the show as a display failure: the host's callback, then the next load. */
fun AdManagerFullscreen.handleInterstitialNotReady(adUnit: AdUnitRef, bid: CreativeBid, error: ShowError?, at: Duration) =
    onInterstitialDisplayFailed(error ?: ShowError("creative is not ready"), adRecord(AdType.Interstitial, bid.slot.info), ShowErrorInfo(adUnit.adUnitId), bid.slot.token.toLong())

fun AdManagerFullscreen.handleRewardedNotReady(adUnit: AdUnitRef, bid: CreativeBid, error: ShowError?, at: Duration) =
    onRewardedDisplayFailed(error ?: ShowError("creative is not ready"), adRecord(AdType.Rewarded, bid.slot.info), ShowErrorInfo(adUnit.adUnitId), bid.slot.token.toLong())

/** The base of the mediation SDKs' adapters (SdkBaseAdapter). */
abstract class SdkBase

/** Marks of the ad sessions' events (CloseEvent) and display results (DisplayFailed). */
interface AdSessionEvent {
    val sessionId: String
}

interface DisplayResult

typealias AdEvent = AdapterEvent

typealias RewardEarnedEvent = UserEarnedReward

typealias RewardedClosedEvent = HiddenToken

/** A fullscreen ad's score for ScoreComparator. */
class AdScore(val value: Double, val overrideValue: Double?)

interface ScoredItem

class ScoredAd(@JvmField val score: AdScore) : ScoredItem

internal fun JsonRequestUtils.toJsonObject(ad: AdInfo) = AdPayload.toJson(ad.payload)

fun AppContainer.creativeParams() = CreativeParamsImpl(this)

object SdkGlobals {
    val gson get() = ServiceLocator.appContainer.value.gson
}

object RemoteConfigStore {
    val config get() = RemoteConfig.current
}

fun isFlagOn(value: Int) = FlagUtils.isOne(value)
