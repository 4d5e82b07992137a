package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/** An ad type's loading as its ad unit (RetryScheduler) sees it. */
interface LoaderStore {
    @Suppress("EXPOSED_PROPERTY_TYPE")
    val coordinator: LoadScheduler

    /** Suspends until ads of this type may load. */
    suspend fun awaitReady()
}

/** What an ad unit reads from the container. */
interface LoaderDependencies {
    /** The host's SayKit settings (SettingsProviderImpl). */
    fun settings(): Any

    fun scope(): CoroutineScope
}

/** Something that retries its loads. */
interface Retryable

/** The host app's SayKit settings. */
class SettingsProviderImpl : SettingsContainer {
    val config = SayKitSettings()
}

class SayKitSettings {
    var disableInterstitial = false
    var disableBanner = false
    var disableAutoBanner = false
}

/** Whether the player is premium; a premium player's interstitials wait unless iir_premium is 1. */
class SmartUser {
    val state = MutableStateFlow(false)
}

/** Starts a fetch of the ad unit's type, unless a premium player's interstitials must wait. */
internal suspend fun loadAd(unit: RetryScheduler) {
    PremiumAdsCheck(unit)()
    if (!unit.started) unit.adSpec.coordinator.beginSession()
}

/** LoadScheduler's events, queued for the ad unit's load analytics (AdFullscreenLoadCoordinator.analyticsFlow). */
internal class CoordinatorListenerImpl(private val owner: AdFullscreenLoadCoordinator) : (AttemptResult) -> Unit {
    override fun invoke(event: AttemptResult) {
        owner.analyticsChannel.trySend(event)
    }
}

/** A ready ad with its network's settings, for the show decisions. */
internal data class AdLoadAttempt(
    val adInfo: AdInfo,
    val networkConfig: AdFullscreenNetworkConfig? = null,
    val candidates: List<AdInfo> = emptyList(),
    val priceThreshold: Float? = null,
)

/** The best ready ad, its value and the others. */
internal data class RewardedAttempt(val winner: LoadingSlot, val attempt: AdLoadAttempt, val net: Double, val adType: AdType) :
    RewardedSpec(winner, adType)

internal object CandidateMapper {
    fun toCandidates(ranked: List<RankedSlot>): List<AdInfo> = ranked.map { it.slot.info }
}

/** What AdFullscreenLoadCoordinator reads from the container. */
interface AppServiceLocator {
    val scope: CoroutineScope
    val currentDuration: pellevan.shared.platform.CurrentDuration
    val smartUser: SmartUser
    val analytics: Analytics
    val loadEnvironment: LoadEnvironmentImpl
}
