package pellevan.saykit.core

import android.content.SharedPreferences
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import pellevan.shared.common.CurrentDateTime
import pellevan.shared.common.TimeDiffer
import pellevan.shared.platform.CurrentDuration

/** What AdManagerFullscreen draws on; AppContainer makes it (SdkContainer). */
interface SdkServices {
    val container: AppContainer
    val adShowTracker: FullscreenShowTimes
    val fullscreenAdListener: ShowingAdTracker
    val interstitialManager: RetryScheduler
    fun placementRules(): PlacementRules
    fun replacementPolicy(): InterstitialDecider
    fun fallbackAds(): FallbackAds
    fun watchTimer(): WatchTimer
    fun foregroundTimer(): ForegroundTimer
    fun events(): ShowEvents
    fun displayListener(): ShowingAdTracker
    fun displayMonitor(): DisplayMonitor
    fun interstitialPreloader(): FullscreenAdProvider
    fun rewardedPreloader(): FullscreenAdProvider
    fun interstitialProvider(): FullscreenAdProvider
    fun rewardedProvider(): FullscreenAdProvider
    fun memory(): MemoryInfo
    fun interstitialSettings(): SettingsProviderImpl
    fun premium(): Premium
    fun adsSuppression(): SkipTimer
    fun interstitialLock(): InterstitialLock
    fun showCounters(): ShowCounters
    fun showingAdTracker(): ShowingAdTracker
    fun ltv(): Ltv
    fun impressionRevenue(): Ltv
    fun showTimes(): FullscreenShowTimes
    fun lostTracker(): AdInterstitialLostTracker
    fun impressionListener(): ShowingAdTracker
    fun logger(): Logger
    fun offerwall(): OfferwallManager
    fun scope(): CoroutineScope
    fun mainScope(): CoroutineScope
    fun networkSettings(): NetworkSettingsSource
    fun firebase(): FirebaseAnalyticsTracker
    fun skipLogger(): SkipLogger
    fun errorReporter(): CrashReporter
    fun getCurrentDuration(): CurrentDuration
    fun getCurrentDateTime(): CurrentDateTime
    fun getTimeDiffer(): TimeDiffer
    fun addAdWatchSeconds(seconds: Int)
}

typealias SdkContainer = SdkServices

val SdkServices.currentDuration: CurrentDuration
    get() = getCurrentDuration()

/** The show controller AdManager uses. */
interface FullscreenAdController

typealias AdShowController = AdManagerFullscreen

val AdManagerFullscreen.host: AppContainer
    get() = container

/** AdManager's readiness and load subscriptions: the show reads the ad units themselves when it shows. */
fun AdManagerFullscreen.onInterstitialReady(ready: Boolean) = logger().debug("[AdManagerFullscreen] interstitial ready=$ready")

fun AdManagerFullscreen.onRewardedReady(ready: Boolean) = logger().debug("[AdManagerFullscreen] rewarded ready=$ready")

fun AdManagerFullscreen.onInterstitialLoaded(event: FullscreenEvent) = logger().debug("[AdManagerFullscreen] loaded $event")

fun AdManagerFullscreen.onRewardedLoaded(event: FullscreenEvent) = logger().debug("[AdManagerFullscreen] loaded $event")

/** An ad unit's show event ([AdapterEventReceived]) handed to the show's lifecycle handlers. */
internal suspend fun AdManagerFullscreen.onAdEvent(adType: AdType, slot: LoadingSlot, event: AdapterEvent) {
    val ad = adRecord(adType, slot.info)
    val rewarded = adType == AdType.Rewarded
    when (event) {
        // The display (DisplayedEvent) is the impression of a network that sends none of its own; one counts once.
        is ImpressionEvent, is DisplayedEvent -> if (impressionToken != adType to event.token) {
            impressionToken = adType to event.token
            AdImpression(ad, slot.info, slot.info.targeting, event.token.toLong())
                .let { if (rewarded) onRewardedImpression(it) else onInterstitialImpression(it) }
        }
        is ClickEvent -> if (rewarded) rewardedClickCount++ else interstitialClickCount++
        is UserEarnedReward -> if (rewarded && !rewardGranted) { rewardGranted = true; logRewardReceived(ad) }
        is RevenuePaidEvent -> if (rewarded) onRewardedPaid(ad, event.revenue) else onInterstitialPaid(ad, event.revenue)
        is HiddenToken -> {
            controllerFor(adType).loader.finish(event.token)
            // The journal's entry for the ad is finished: the debug menu's shown ads.
            container.adJournal.markEntryFinished(adType, slot.info, "closed", container.stats.sessionEventCount, null, rewarded || replacementMode)
            if (rewarded) onRewardedClosed(ad, event.token.toLong()) else onInterstitialClosed(ad, event.token.toLong())
        }
        is ErrorEvent -> ShowError(event.reason.toString()).let { error ->
            controllerFor(adType).loader.finish(event.token)
            if (rewarded) onRewardedDisplayFailed(error, ad, ShowErrorInfo(event.reason.toString()), event.token.toLong())
            else onInterstitialDisplayFailed(error, ad, ShowErrorInfo(event.reason.toString()), event.token.toLong())
        }
    }
}

/** The record the show events report for a loaded ad. */
internal fun adRecord(adType: AdType, info: AdInfo): AdRecord {
    val config = RemoteConfig.current.ads_settings.networkSettings.orEmpty()
        .firstOrNull { it.isEnabledFor(info.payload.networkName, info.payload.network, adType) }
    return AdRequestFactory.buildAdRecord(info, adType, config, config?.cpmCoefficient).also { it.data = info.payload }
}

/** A displayed ad: its record, how it loaded, and its display id. */
class AdImpression(val ad: AdRecord, val loadInfo: AdInfo?, val waterfallInfo: WaterfallInfo?, val displayId: Long)

/** Why an ad failed to show; a cancelled show never retries. */
open class ShowError(val message: String) {
    open fun isTerminal() = false
}

class ShowErrorCancelled : ShowError("cancelled")

class ShowErrorInfo(val message: String)

fun showErrorText(error: ShowError, info: ShowErrorInfo) = "${error.message}: ${info.message}"

/** The ad on screen now. */
sealed class ShowingAd(val network: String?) {
    fun label() = javaClass.simpleName.removePrefix("Showing")
}

class ShowingInterstitial(network: String) : ShowingAd(network)

class ShowingRewarded(network: String) : ShowingAd(network)

class ShowingFallback : ShowingAd(null)

/** A ready ad as the show considers it. */
data class AdCandidate(
    val ad: AdRecord,
    val ranking: Int? = null,
    val settings: AdFullscreenNetworkConfig? = null,
    val delayPassed: Boolean = false,
    val isRetry: Boolean = false,
    val score: Double? = null,
    val replacementEnabled: Boolean = false,
    val replaceable: Boolean = true,
)

/** A loaded ad of an ad unit. */
class LoadedAd internal constructor(val ad: AdRecord, internal val slot: LoadingSlot)

/** One ad of an ad unit's queue: preloaded when it loaded before the show asked. */
class QueuedAd(val loaded: LoadedAd, val isPreloaded: Boolean)

/** The ad a show will show. */
open class AdToShow(val loaded: LoadedAd, val candidate: AdCandidate, val isPreloaded: Boolean)

/** The price parts of a ready ad as the replacement decision reads them. */
class SpecBid(@JvmField val ad: AdPayload, @JvmField val price: AdPayload, @JvmField val cpm: AdPayload, @JvmField val tier: Int?)

class SpecPart(@JvmField val bid: SpecBid, @JvmField val multiplier: Float?)

internal class SpecRequest(val key: AdapterKey, val id: Int, val payload: AdInfo)

/** The loaded ad as the creative show reads it (response.bid): its payload, its request's price and floor tier. */
class CreativeBid internal constructor(internal val slot: LoadingSlot) {
    val bid get() = this
    val ad = slot.info.payload
    val price = slot.info.price
    val tier = slot.info.floorIndex
}

/** The best ready ad of a type (RewardedAttempt) for the interstitial-instead-of-rewarded decision. */
open class RewardedSpec internal constructor(slot: LoadingSlot, adType: AdType) :
    AdToShow(LoadedAd(adRecord(adType, slot.info), slot), AdCandidate(adRecord(adType, slot.info)), true) {
    @JvmField val bidding = slot.info.payload.bidder != null
    @JvmField val ad = SpecPart(SpecBid(slot.info.payload, slot.info.payload, slot.info.payload, null), candidate.ad.let {
        RemoteConfig.current.ads_settings.networks.firstOrNull { c -> c.isEnabledFor(slot.info.payload.networkName, slot.info.payload.network, adType) }
    }?.cpmCoefficient)
    @JvmField val placement = ad
    @JvmField val response = CreativeBid(slot)
    internal val request = SpecRequest(AdapterKey(slot.loader), slot.token, slot.info)
}

sealed interface AdLookup

class AdLookupFound(val ad: AdToShow) : AdLookup

object AdLookupTooSoon : AdLookup

object AdLookupEmpty : AdLookup

/** One ad type's ad unit as the show sees it. */
class FullscreenAdProvider(private val adType: AdType, private val unit: RetryScheduler) {
    val queue = this

    private fun ranked() = unit.loader.coordinator.rankedSlots { unit.loader.getScaledPrice(it) }

    fun select(usable: (QueuedAd) -> Boolean): List<QueuedAd> =
        ranked().map { QueuedAd(LoadedAd(adRecord(adType, it.slot.info), it.slot), true) }.filter(usable)

    fun isUsable(ad: QueuedAd) = unit.loader.coordinator.adapterRegistry.adapterFor(ad.loaded.slot.loader)?.isReady == true

    fun networkSettingsFor(ad: AdRecord) = RemoteConfig.current.ads_settings.networkSettings.orEmpty()
        .firstOrNull { it.isEnabledFor(ad.data.networkName, ad.data.network, adType) }

    fun loadedAds(): List<AdCandidate> = select(::isUsable).map { AdCandidate(it.loaded.ad, settings = networkSettingsFor(it.loaded.ad)) }

    fun bestAd(): AdToShow? = select(::isUsable).firstOrNull()?.let { AdToShow(it.loaded, AdCandidate(it.loaded.ad), true) }

    fun isReady() = unit.loader.hasReadyAd()

    internal val creativeLoader = CreativeLoader(unit.loader.coordinator)

    /** Shows the ad through the creative show step (ShowCreativeLambda); its events then reach the show's handlers. */
    @Suppress("UNCHECKED_CAST")
    suspend fun show(ad: AdToShow, placement: String) = coroutineScope {
        (ShowCreativeLambda(unit.host.adShowController(), adType, RewardedSpec(ad.loaded.slot, adType), placement, null) as suspend CoroutineScope.() -> Unit)(this)
    }

    fun loadNext() = unit.load()
}

fun rankOf(candidates: List<QueuedAd>): Int = candidates.size

/** The ad networks' watch times and gaps (ads_settings networkSettings). */
class NetworkSettingsSource {
    fun current() = RemoteConfig.current.ads_settings
}

val AdConfig.networks: List<AdFullscreenNetworkConfig>
    get() = networkSettings.orEmpty()

fun AdFullscreenNetworkConfig.matches(networkName: String, platform: AdPlatform) = matchesMediation(networkName, platform.key)

fun AdFullscreenNetworkConfig.interstitialWatchSeconds() = interCloseTime

fun AdFullscreenNetworkConfig.rewardedWatchSeconds() = rewCloseTime

fun AdFullscreenNetworkConfig.minSecondsAfterLastAd() = penaltyTimeout

fun AdFullscreenNetworkConfig.score() = cpmCoefficient?.toDouble()

enum class AdPlatform(val key: MediationType) { AppLovin(MediationType.Max), Admob(MediationType.Admob) }

fun AdPayload.platform() = if (network == MediationType.Admob) AdPlatform.Admob else AdPlatform.AppLovin

fun AdPayload.format(): String = network.name

fun adRevenue(data: AdPayload): Double = data.revenueUsd ?: data.revenue

/** A ready ad as the placement events list it. */
data class AdDescription(val network: String, val cpm: Long, val adUnitId: String, val type: String?, val score: Double?)

fun AdRecord.describeForPlacement(adType: AdType?, settings: AdFullscreenNetworkConfig?, score: Double?) =
    AdDescription(networkName, cpm, data.adUnitId, adType?.value ?: adType(), score ?: settings?.score())

fun AdRecord.toAdDescription() = describeForPlacement(null, null, null)

fun AdPayload.describe(description: AdDescription): JsonObject = GsonHelper.instance.toJsonTree(description).asJsonObject

fun adsToJsonArray(ads: List<AdRecord>?): JsonArray? = ads?.let { GsonHelper.instance.toJsonTree(it).asJsonArray }

fun AdRecord.adType() = adType

/** The record's JSON with what the show adds: the candidate, the replacement, the counts. */
fun AdRecord.toDetailsJson(
    candidate: AdCandidate? = null,
    replaceReason: ReplaceReason? = null,
    isReplacement: Boolean = false,
    isPremium: Boolean = false,
    rolls: List<Int>? = null,
    otherAds: List<AdRecord>? = null,
    totalShows: Int? = null,
    sessionShows: Int? = null,
    networkShows: Int? = null,
    skipReplacement: Boolean = false,
    replacementShows: Int? = null,
    replacementSessionShows: Int? = null,
    loadInfo: AdInfo? = null,
    waterfallInfo: WaterfallInfo? = null,
): JsonObject = GsonHelper.instance.toJsonTree(this).asJsonObject.apply {
    addProperty("ad_unit_id", data.adUnitId)
    candidate?.isRetry?.let { addProperty("retry", it) }
    replaceReason?.let { addProperty("replace", it.id) }
    if (isReplacement) addProperty("iir", true)
    if (isPremium) addProperty("premium", true)
    if (skipReplacement) addProperty("skip_iir", true)
    rolls?.let { add("rolls", GsonHelper.instance.toJsonTree(it)) }
    adsToJsonArray(otherAds)?.let { add("ads", it) }
    totalShows?.let { addProperty("sc", it) }
    sessionShows?.let { addProperty("ssc", it) }
    networkShows?.let { addProperty("nc", it) }
    replacementShows?.let { addProperty("sc_iir", it) }
    replacementSessionShows?.let { addProperty("ssc_iir", it) }
    loadInfo?.let { addProperty("fid", it.position) }
    waterfallInfo?.let { addProperty("o", it.o) }
}

fun AdCandidate.toTagJson(isReplacement: Boolean = false, replaceReason: ReplaceReason? = null, rolls: List<Int>? = null): JsonObject =
    ad.toDetailsJson(candidate = this, replaceReason = replaceReason, isReplacement = isReplacement, rolls = rolls)

typealias ReplaceReason = AuctionMode

var InterstitialDecider.replacementCount: Int
    get() = shownCount
    set(value) {
        shownCount = value
    }

val AuctionMode.id: String
    get() = wireName

/** The interstitial-instead-of-rewarded decisions (InterstitialDecider.decide). */
interface ComparedState

typealias ReplaceWithInterstitial = RewardedShowDecision

typealias ShowRewardedWithReason = ShowComparedRewarded

typealias ShowRewardedDefault = SelectRewardedAction

typealias SkipRewarded = SkipAllResult

/** Show the interstitial in the rewarded ad's place. */
data class RewardedShowDecision(val interstitial: AdToShow, val rewarded: AdToShow?, val reason: AuctionMode) : ComparedState

/** Show the best rewarded ad. */
data class SelectRewardedAction(val reason: AuctionMode) : ComparedState

enum class SkipAllReason(val code: String) { InterstitialTimeout("inter_timeout"), RewardedEmptyFill("rew_empty_fill") }

interface DecisionSource

/** What InterstitialDecider reads: both types' loaded ads, the settings, the clock, the limit state. */
interface AdsProvider {
    fun getInterstitialStore(): LoaderStore
    fun getRewardedStore(): LoaderStore
    fun getSettingsContainer(): SettingsContainer
    fun getTimeDiffer(): TimeDiffer
    fun getStateHolder(): StateHolder
}

/** Whether the replacement is limited, under its lock. */
class SyncState : StateHolder {
    @JvmField val lock = Any()
    @JvmField var isLimited = false
}

/** For Java: whether less than [timeout] has passed since [since]. */
object DurationChecks {
    @JvmStatic
    @JvmName("isSooner")
    fun isSooner(differ: TimeDiffer, since: Duration?, timeout: Duration) = since != null && differ.getDiff(since) < timeout
}

typealias RewardedAvailability = AvailabilityStatus

val RewardedAvailable: AvailabilityStatus = AvailableState.INSTANCE

object RewardedUnavailable : AvailabilityStatus() {
    override val code = 0L
}

object RewardedTooSoon : AvailabilityStatus() {
    override val code = 2L
}

class RewardedSkipped(val reason: SkipAllReason) : AvailabilityStatus() {
    override val code = 3L
}

fun AvailabilityStatus.code() = code

enum class CheckMode { Availability, Show }

/** Why a placement refuses a show; the host's own delay (Delay) is refused without a log. */
enum class PlacementSkipReason { Disabled, Delay, Probability }

sealed interface PlacementResultState

object PlacementAllowed : PlacementResultState

class PlacementRejected(val reason: PlacementSkipReason, val probability: Int?) : PlacementResultState

class PlacementRolled(val probability: Int?) : PlacementResultState

/** The last roll of a placement's probability. */
class PlacementRolls(val probability: Int?, val roll: Int?, val threshold: Int?, val limit: Int?)

/** sk_ad_placement's result codes. */
enum class PlacementResult(val code: Long) { Shown(1), NotShown(2), SkipByPlacement(3) }

/**
 * The placement rules: a show asked with a delay waits that long after the last ad of its type;
 * with placement control on, a placement's configured probability (percent) is rolled on a show.
 */
class PlacementRules(private val showTimes: FullscreenShowTimes, private val differ: TimeDiffer) {
    var lastRolls = PlacementRolls(null, null, null, null)

    fun evaluate(placement: String, delay: Duration, mode: CheckMode, useFallback: Boolean) =
        evaluate(AdType.Interstitial, placement, delay, mode)

    fun evaluateRewarded(placement: String, rewarded: Boolean, delay: Duration, mode: CheckMode, useFallback: Boolean) =
        evaluate(AdType.Rewarded, placement, delay, mode)

    private fun evaluate(adType: AdType, placement: String, delay: Duration, mode: CheckMode): PlacementResultState {
        val last = showTimes.getShowTime(adType)
        if (delay > Duration.ZERO && last != null && differ.getDiff(last) < delay) return PlacementRejected(PlacementSkipReason.Delay, null)
        val ads = RemoteConfig.current.ads_settings
        val probability = ads.placementConfig?.placements?.get(placement)?.takeIf { ads.placementControl == 1 } ?: return PlacementRolled(null)
        if (probability <= 0) return PlacementRejected(PlacementSkipReason.Disabled, probability)
        if (mode == CheckMode.Availability) return PlacementRolled(probability)
        val roll = Random.nextInt(100)
        lastRolls = PlacementRolls(probability, roll, probability, null)
        return if (roll < probability) PlacementRolled(probability) else PlacementRejected(PlacementSkipReason.Probability, probability)
    }
}

/** The shortest time between two fullscreen shows, and between two tracked offers of a placement. */
object FullscreenTimeouts {
    val showCooldown = 1.seconds
    val offerInterval = 1.minutes
}

/** A fallback ad shown when no network ad is ready; this build has no fallback source. */
class FallbackAds {
    lateinit var ad: AdRecord
    val cooldown = SkipTimer(null)

    fun isAvailable(adType: AdType) = ::ad.isInitialized

    suspend fun show(adType: AdType, placement: String) = Unit
}

/** The watch timers of the ads on screen, by type. */
class WatchTimer(val services: SdkServices) {
    val jobs = HashMap<AdType, Job>()

    fun cancel(adType: AdType) = jobs.remove(adType)?.cancel()
}

/** How long the shown ad had the app in the foreground. */
class ForegroundTimer(val services: SdkServices) {
    var job: Job? = null
    var resumedAt = Duration.ZERO
    var accumulated = Duration.ZERO
    var isRunning = false
    var isPaused = false

    fun start() {
        resumedAt = services.getCurrentDuration().value
        accumulated = Duration.ZERO
        isRunning = true
    }
}

/** The show events: param1..3 are the values, extra the details, extra2 the message. */
class ShowEvents(private val tracker: AnalyticsTracker) {
    fun track(name: String, param1: Long = 0, param2: Long = 0, param3: Long = 0, extra: String? = null, extra2: String? = null) =
        tracker.track(name, null, false, extra, extra2, null, param1, param2, param3, null, null, null)
}

/** Logs a show refused for want of an ad, with the ready ads. */
class SkipLogger(private val events: ShowEvents) {
    fun logSkip(placement: String, event: String, seconds: Long = 0, extra: String? = placement, adsJson: String?) =
        events.track(event, param1 = seconds, extra = adsJson, extra2 = extra)
}

/** The ad on screen, what was displayed last, and the impression listeners. */
class ShowingAdTracker {
    val shown = MutableStateFlow<AdRecord?>(null)
    var lastDisplayed: DisplayInfo? = null

    fun onShown(adType: AdType, ad: AdRecord?) {
        shown.value = ad
    }

    fun onClosed() {
        shown.value = null
    }

    fun onDisplayed(info: DisplayInfo) {
        lastDisplayed = info
    }

    fun onHidden(adType: AdType) {
        shown.value = null
    }

    fun onImpression(adType: AdType, details: String) = Unit

    fun onWatched(adType: AdType, details: String) = Unit
}

class DisplayInfo(val adType: AdType, val ad: AdRecord, val replaceReason: String?, val sessionShows: Int, val networkShows: Int, val skipReplacement: Boolean)

class MonitoredDisplay(val adType: AdType, val ad: AdRecord, val displayId: Long)

/** The debug menu's display monitor: the display on screen while debug ads are on. */
class DisplayMonitor(private val debugMenu: DebugPreferences) {
    var current: MonitoredDisplay? = null
    var lastFinished: String? = null

    fun isEnabled() = debugMenu.isEnabled()

    fun finish(adType: AdType, reason: String, displayId: Long) {
        lastFinished = "${adType.value} $reason $displayId"
        current = null
    }
}

/** Free memory in MB. */
class MemoryInfo {
    fun freeMemory(): Int = (Runtime.getRuntime().freeMemory() / (1024 * 1024)).toInt()
}

class Premium(val isActive: MutableStateFlow<Boolean>)

class InterstitialLock {
    var locked = false

    fun isLocked() = locked
}

/** The revenue of the shown ads. */
class Ltv {
    var revenue = 0.0

    fun addRevenue(value: Double) {
        revenue += value
    }

    fun onImpression(rewarded: Boolean, at: Duration, value: Double) = addRevenue(value)
}

/** A per-network show counter's preference key. */
class CounterKey(private val adType: AdType, private val network: String) {
    fun value() = "${adType.code}_shows_$network"
    fun key() = value()
}

fun normalizeNetworkName(name: String) = name.lowercase().replace(' ', '_')

class ShowCountersSnapshot(val dayShows: Int, val daySessionShows: Int, val shows: Int, val sessionShows: Int)

/** Show counts per type: all time and today in the preferences, this session in memory. */
class ShowCounters(val services: ShowCounterPrefs) {
    val interstitialShows = IntPref(services.preferences(), "inter_shows")
    val interstitialDayShows = IntPref(services.preferences(), "inter_day_shows")
    val rewardedShows = IntPref(services.preferences(), "rew_shows")
    val rewardedDayShows = IntPref(services.preferences(), "rew_day_shows")
    val replacementShows = IntPref(services.preferences(), "iir_shows")
    var interstitialSessionShows = 0
    var interstitialDaySessionShows = 0
    var rewardedSessionShows = 0
    var rewardedDaySessionShows = 0
    var replacementSessionShows = 0

    fun onAdShown(adType: AdType, network: String, isReplacement: Boolean) {
        if (adType == AdType.Interstitial) {
            interstitialShows.value++; interstitialDayShows.value++; interstitialSessionShows++; interstitialDaySessionShows++
        } else {
            rewardedShows.value++; rewardedDayShows.value++; rewardedSessionShows++; rewardedDaySessionShows++
        }
        if (isReplacement) { replacementShows.value++; replacementSessionShows++ }
        val key = CounterKey(adType, normalizeNetworkName(network)).value()
        services.preferences().edit().putInt(key, services.preferences().getInt(key, 0) + 1).apply()
    }
}

fun interface ShowCounterPrefs {
    fun preferences(): SharedPreferences
}

/** The no-ads and no-banner timers of the Khan rewards. */
interface Timers

class SkipTimers(@JvmField val delegate: RewardHandlerDependencies, scope: CoroutineScope) : Timers {
    @JvmField val noAdsTimer = SkipTimer(scope)
    @JvmField val noBannerTimer = SkipTimer(scope)
}

/** On ([isEnabled]) for the duration it was started with. */
class SkipTimer(private val scope: CoroutineScope?) {
    val isEnabled = MutableStateFlow(false)
    private var job: Job? = null

    @JvmName("start")
    fun start(duration: Duration) {
        job?.cancel()
        isEnabled.value = true
        job = scope?.launch { delay(duration); isEnabled.value = false }
    }

    fun reset() {
        job?.cancel()
        isEnabled.value = false
    }
}

/** RewardHandler's services. */
interface RewardHandlerDependencies {
    val rewardStore: RewardStore
    val skipTracker: SkipTracker
    val timers: Timers
    val logger: Logger
    val analyticsTracker: AnalyticsTracker
}

interface RewardHandlerApi

interface RewardStore

enum class RewardType { SKIP, NO_ADS, NO_BANNER }

/** A Khan reward: skips ([amount], each for [seconds]) or a no-ads or no-banner time. */
data class Reward(val name: String, val type: RewardType?, val amount: Int, val seconds: Int)

interface SkipTracker

/** What KhanSkipTracker reads from the container. */
interface SkipConsumer {
    val preferences: SharedPreferences
    fun khanAds(): KhanAdsImpl
}

fun AppContainer.getCurrentDuration() = currentDuration

fun Analytics.track(type: String, count: Long, seconds: Long) = track(type, value = count.toInt(), value2 = seconds.toInt())

typealias SkipAmountPrefs = IntPref

operator fun <T> Pref<T>.getValue(owner: Any?, property: kotlin.reflect.KProperty<*>): T = value

operator fun <T> Pref<T>.setValue(owner: Any?, property: kotlin.reflect.KProperty<*>, newValue: T) {
    value = newValue
}

/** The Khan ads: their config holder, and the skips spent. */
class KhanAdsImpl(val container: AppContainer) : RewardStore {
    val host: AppContainer
        get() = container
    var skips = 0

    suspend fun onSkip(type: Int, amount: Int, placement: String, rewarded: Boolean) {
        skips++
        container.logger.debug("[KhanAds][onSkip] type=$type amount=$amount placement=$placement rewarded=$rewarded")
    }
}

typealias KhanManager = KhanAdsImpl

/** FullscreenShowTimes' store and what it reads. */
interface ShowTimeStore

interface ShowTimeSource {
    val stats: ShowStats
    val currentDuration: CurrentDuration
}

class ShowStats {
    var sessionEventCount = 0
}

class IntPrefs(prefs: SharedPreferences, key: String) :
    Pref<Int?>(prefs, key, { if (contains(it)) getInt(it, 0) else null }, { k, v -> putInt(k, v) })

enum class ShowScope { Session, Persistent }

fun FullscreenShowTimes.markShown(adType: AdType, replacedType: AdType?) = recordShow(adType, replacedType)

fun FullscreenShowTimes.lastShownAt(adType: AdType) = getShowTime(adType)

fun RetryScheduler.loadNext() = load()

val FirebaseAnalyticsTracker.analytics
    get() = firebaseAnalytics

val SettingsProviderImpl.settings
    get() = config

val AdInterstitialLostTracker.services
    get() = delegate

fun Logger.log(message: String) = debug(message)

/** Reward-instead-of-interstitial's services. */
interface RewardInsteadController

interface RewardInsteadDependencies {
    val analytics: Analytics
    val scope: CoroutineScope
    val eventBus: EventBus
}
