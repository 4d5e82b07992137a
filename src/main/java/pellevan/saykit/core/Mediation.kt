package pellevan.saykit.core

import android.content.Context
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** A mediation's SDK. */
interface AdProvider {
    /** Initializes the SDK with the mediation's settings; returns once it is ready. */
    suspend fun prepare(settings: LoadItemSettings)

    /** Opens the mediation's debugger. */
    fun openDebugger()
}

/** AppLovin MAX (the primary mediation). */
class MaxProvider(private val context: Context) : AdProvider {
    override suspend fun prepare(settings: LoadItemSettings) = suspendCancellableCoroutine { cont ->
        val config = AppLovinSdkInitializationConfiguration.builder(settings.appKey.orEmpty(), context)
            .setMediationProvider(AppLovinMediationProvider.MAX)
            .build()
        AppLovinSdk.getInstance(context).initialize(config) { cont.resume(Unit) }
    }

    override fun openDebugger() = AppLovinSdk.getInstance(context).showMediationDebugger()
}

/** Google AdMob (the fallback mediation). */
class AdmobProvider(private val context: Context) : AdProvider {
    override suspend fun prepare(settings: LoadItemSettings) = suspendCancellableCoroutine { cont ->
        MobileAds.initialize(context) { cont.resume(Unit) }
    }

    override fun openDebugger() = MobileAds.openAdInspector(context) {}
}

/** A provider made ready for the mediation row [config]: its limit and flags under [key]. */
internal abstract class ProviderMediation(
    private val key: MediationType,
    private val config: LoadItemSettings,
    protected val mediationRegistry: MediationRegistry,
) : PreparedMediation {
    override fun limit(): Int? = AdUnitLoadUtils.getMaxConcurrentFullscreenLoads(LoadItem(key, config))

    override fun shouldBroadcast() = config.broadcast?.value == true

    override fun shouldReport() = config.waterfallReport?.value == true

    /** With debug ads set in the debug menu, a debug ad unit loads them in the network's place. */
    final override fun createAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController =
        mediationRegistry.container.debugMenu().debugAds.value?.let { ads ->
            val path = mediationRegistry.container.gson.value.fromJson(ads, Array<PathSegment>::class.java).toList()
            DebugAdUnit(DebugAdController(loader.id, adType, key, path, mediationRegistry.container))
        } ?: networkAdapter(loader, adType)

    /** The network's own ad unit for [loader]. */
    abstract fun networkAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController
}

/** MAX made ready: its loaders' ad units are MAX ads. */
internal class MaxMediation(config: LoadItemSettings, mediationRegistry: MediationRegistry) :
    ProviderMediation(MediationType.Max, config, mediationRegistry) {
    override fun networkAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController =
        MaxAdController(loader.id, MaxAdAdapter(adType, loader.id, mediationRegistry.container.application), mediationRegistry)
}

/** AdMob made ready: its loaders' ad units are AdMob ads, their callbacks in order on the ads' thread. */
internal class AdmobMediation(config: LoadItemSettings, mediationRegistry: MediationRegistry) :
    ProviderMediation(MediationType.Admob, config, mediationRegistry) {
    override fun networkAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController =
        AdmobAdController(loader.id, adType, mediationRegistry.container.scope())
}
