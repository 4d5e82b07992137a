package pellevan.saykit.core

import com.google.gson.JsonObject
import kotlin.time.Duration
import kotlinx.coroutines.flow.MutableSharedFlow
import pellevan.shared.platform.CurrentDuration

/** What LoadCoordinator reports through. */
interface LoadEnvironment {
    val eventLogger: LoadEventLogger
    val freezeTracker: AdFreezeTracker
    val currentDuration: CurrentDuration
    val stateHolder: AdStateStore
    val messageBus: MessageBusImpl
    val broadcaster: PayloadBroadcaster
    val adEvents: AdEventsTracker?
    val loadedReporter: LoadedAdReporter?
}

/** The container's load reporting, one for both ad types. */
class LoadEnvironmentImpl(container: AppContainer) : LoadEnvironment {
    override val eventLogger = LoadEventLogger { container.analytics }
    override val freezeTracker = AdFreezeTracker(container.currentDuration)
    override val currentDuration = container.currentDuration
    override val stateHolder = AdStateStore()
    override val messageBus = MessageBusImpl()
    override val broadcaster = PayloadBroadcaster()
    override val adEvents: AdEventsTracker? = container.waterfallReporter
    override val loadedReporter: LoadedAdReporter? = null
}

/** Load analytics events: name, three numbers, details (err) and message (by). */
class LoadEventLogger(private val analytics: () -> Analytics) {
    fun send(name: String, n: Long = 0, dt: Long = 0, b: Long = 0, err: String? = null, by: String? = null) =
        analytics().track(name, n.toInt(), dt.toInt(), b.toInt(), err, by)

    fun track(name: String, n: Long = 0, adType: Int = 0, err: String? = null) =
        analytics().track(name, n.toInt(), adType, 0, err)
}

/** The ad type's loading as LoadCoordinator reads it. */
internal class LoadSession(val loader: AdFullscreenLoadCoordinator)

/** The last load state of each ad type and when its last request went out, to describe a hung load. */
class AdFreezeTracker(private val clock: CurrentDuration) {
    val states = HashMap<AdType, Pair<String, () -> String>>()
    val requestedAt = HashMap<AdType, Duration>()

    fun markRequested(type: AdType) {
        requestedAt[type] = clock.value
    }

    fun setAdInfo(type: AdType, state: String, describe: () -> String) {
        requestedAt.remove(type)
        states[type] = state to describe
    }
}

/** Per-type counters (interstitial, rewarded): loads and shows, in this session and in total. */
class AdStateStore {
    var interstitialLoaded = 0
    var interstitialLimit = 0
    var interstitialTotal = 0
    var interstitialTotalLimit = 0
    var rewardedLoaded = 0
    var rewardedLimit = 0
    var rewardedTotal = 0
    var rewardedTotalLimit = 0

    fun markLoaded(type: AdType) {
        if (type == AdType.Interstitial) {
            interstitialLoaded++
            interstitialTotal++
        } else {
            rewardedLoaded++
            rewardedTotal++
        }
    }
}

data class AdCounters(val loaded: Int, val limit: Int, val total: Int, val totalLimit: Int)

/** Fullscreen ad events for the program's listeners. */
class MessageBusImpl {
    val events = MutableSharedFlow<FullscreenEvent>(extraBufferCapacity = 64)

    fun publish(event: FullscreenEvent) {
        events.tryEmit(event)
    }
}

/** A fullscreen ad event by [name]. */
open class FullscreenEvent(val name: String)

/** Loaded ads of mediations whose settings ask for them to be broadcast. */
class PayloadBroadcaster {
    val payloads = MutableSharedFlow<AdPayload>(extraBufferCapacity = 16)

    fun publish(payload: AdPayload) {
        payloads.tryEmit(payload)
    }
}

/** Reports an ad's waterfall. */
interface AdEventsTracker {
    fun reportWaterfall(type: AdType, payload: AdPayload)
}

/** The loaded-ad report to the program's server; the files set none up. */
interface LoadedAdReporter {
    val config: LoadReportConfig
    val host: AppContainer

    suspend fun reportLoaded(adUnitId: String, elapsed: Duration, error: String?, json: String)
}

class LoadReportConfig(val enabled: Boolean)

/** An error's floor, fetch and format, for its JSON (AdErrorJson). */
class FloorInfo(
    @JvmField val floor: Float?,
    @JvmField val floorIndex: Int?,
    @JvmField val floorId: Int?,
    @JvmField val payload: String?,
    @JvmField val format: AdFormat?,
)

typealias ErrorContext = FloorInfo

internal object JsonRequestUtils {
    /** The loaded ad's JSON with the other ready ads and the load counts (lc, sc). */
    fun buildJsonObject(ad: AdInfo, networks: List<AdInfo>, loaded: Int, limit: Int): JsonObject =
        ad.payload.toJson(
            AdRequestFactory.buildJsonContext(
                ad, null, null, false, false, false, null, null, networks, null,
                loaded, limit, null, null, null, false, false, null, null,
            )
        )
}
