/*
 * Shows a loaded interstitial or rewarded creative for a placement. The body records the ad type
 * when the tracker is enabled. It then builds a semicolon-joined parameter string from session,
 * app, play time, connection, device, bid and counter values plus a fresh UUID, and asks the
 * loader's creative to show with it. If the creative is missing, not loaded for this request, not
 * ready, or refuses to show, it logs sk_error and calls the manager's not-ready handler for the ad
 * type. The body never suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package pellevan.saykit.core

import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import pellevan.shared.util.orEmpty

internal class ShowCreativeLambda(
    private val manager: AdManagerFullscreen,
    private val adType: AdType,
    private val spec: RewardedSpec,
    private val placement: String,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val adState = manager.container.adStateTracker() as AdStateTrackerImpl
        if (adState.enabled) {
            adState.lastAdType = adType
        }

        val bid = spec.response.bid
        val params = manager.container.creativeParams() as CreativeParamsImpl
        val networkName = bid.ad.getNetworkName()
        val price = bid.price
        val tier = bid.tier
        val deps = params.deps
        // Fields are positional in the joined string, so inserting one shifts every later
        // position.
        val fields = mutableListOf(
            "v2",
            placement,
            (deps.session() as SessionImpl).number.toString(),
            (deps.appInfo() as AppInfoImpl).version(),
            (deps.playTime() as PlayTimeImpl).total().inWholeSeconds.toString(),
            (deps.connection() as ConnectionImpl).type(),
            (deps.session() as SessionImpl).impressionCount().toString(),
            (deps.session() as SessionImpl).requestCount().toString(),
            (deps.device() as DeviceImpl).model,
        )
        // A missing price or tier still adds an empty field, so a bid with no tier gives
        // "...;1.5;;..." and the later positions hold.
        fields.add(price?.toString() ?: "")
        fields.add(tier?.toString() ?: "")

        val counters = deps.adCounters()
        // The when covers Interstitial and Rewarded and needs no else branch.
        val snapshot = when (adType) {
            AdType.Interstitial -> {
                val impl = counters as AdCountersImpl
                AdCounterSnapshot(
                    impl.interstitialRequestsTotal.value,
                    impl.interstitialRequestsSession,
                    impl.interstitialShowsTotal.value,
                    impl.interstitialShowsSession,
                )
            }

            AdType.Rewarded -> {
                val impl = counters as AdCountersImpl
                AdCounterSnapshot(
                    impl.rewardedRequestsTotal.value,
                    impl.rewardedRequestsSession,
                    impl.rewardedShowsTotal.value,
                    impl.rewardedShowsSession,
                )
            }
        }
        // Show counts are reported one ahead, as if this show had already happened: 4 total shows
        // gives "5".
        fields.add((snapshot.showsTotal + 1).toString())
        fields.add((snapshot.showsSession + 1).toString())

        val adCounters = deps.adCounters() as AdCountersImpl
        val networkKey = NetworkNames.normalize(networkName)
        val attemptsKey = AttemptCounterKey(adType, networkKey).key()
        // Attempts are read from preferences under a key built from the ad type and the normalized
        // network name, defaulting to 0, so a first attempt reports "1".
        fields.add((adCounters.deps.preferences().getInt(attemptsKey, 0) + 1).toString())
        fields.add((deps.deviceIds() as DeviceIdsImpl).primaryId.orEmpty)
        fields.add((deps.deviceIds() as DeviceIdsImpl).secondaryId.orEmpty)

        // Version 4 UUID whose high bits mix the clock with the random low bits.
        val requestIds = deps.requestIds() as RequestIdsImpl
        val currentTimeMillis = System.currentTimeMillis()
        // Keeps the low 62 bits and sets the top bit, leaving binary 10 in the two highest bits as
        // the UUID variant.
        val randomBits = (requestIds.random.nextLong() and 0x3fffffffffffffffL) or Long.MIN_VALUE
        // The mask clears bits 12 to 15 of the high half, and 0x4000 writes the version nibble 4
        // there.
        fields.add(
            UUID(
                (((currentTimeMillis shl 16) xor (6364136223846793005L * randomBits + 1442695040888963407L))
                    and 0xf000L.inv()) or 0x4000L,
                randomBits,
            ).toString()
        )
        val parameters = fields.joinToString(";")

        val loader = (manager.controllerFor(adType) as FullscreenControllerImpl).loader
        val request = spec.request
        // Showing requires the found creative's state to equal LoadedState for this exact request
        // id and the creative to report ready.
        val creative = loader.creatives.find(request.key)
        if (creative != null) {
            if (creative.state == LoadedState(request.id) && creative.isReady()) {
                // The creative is looked up a second time; a null result falls through to the
                // not-ready path.
                val readyCreative = loader.creatives.find(request.key)
                if (readyCreative != null) {
                    // The start time and active id are recorded before show and removed again if
                    // show returns false, with onChanged called after each change to the active
                    // ids.
                    loader.startedAt[request.id] = loader.currentTime()
                    loader.active.ids.add(request.id)
                    loader.active.onChanged()
                    if (readyCreative.show(request.payload, placement, parameters)) {
                        return Unit
                    }
                    loader.active.ids.remove(request.id)
                    loader.active.onChanged()
                    loader.startedAt.remove(request.id)
                }
            }
        }

        // Reached when any check above fails or show returns false.
        EventLogger.log(
            manager.container.analytics(),
            "sk_error",
            0,
            0,
            0,
            "[LoadCoordinator] creative is not ready for ${adType.label} ${bid.ad.getAdUnitId()}",
            null,
            894,
        )
        val adUnit = AdUnitRef(bid.ad.getAdUnitId(), bid.ad.source())

        // Both handlers receive the ad unit, the bid, null and the container's current duration
        // value.
        when (adType) {
            AdType.Interstitial -> manager.handleInterstitialNotReady(
                adUnit,
                bid,
                null,
                manager.container.currentDuration.value,
            )

            AdType.Rewarded -> manager.handleRewardedNotReady(
                adUnit,
                bid,
                null,
                manager.container.currentDuration.value,
            )
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ShowCreativeLambda(manager, adType, spec, placement, completion)

    /**
     * Goes through create to get a fresh instance bound to the given completion, then runs its
     * body directly.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope, p2 as Continuation<*>) as ShowCreativeLambda)
            .invokeSuspend(Result.success(Unit))
}
