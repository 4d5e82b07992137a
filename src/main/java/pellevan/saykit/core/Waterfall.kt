package pellevan.saykit.core

import com.applovin.mediation.MaxAd
import com.google.gson.reflect.TypeToken

/** How a loaded ad's mediation went: the networks asked, in order, and how long it took. */
interface Waterfall

interface WaterfallNetwork

class DefaultWaterfall(@JvmField val networks: List<WaterfallNetwork>, @JvmField val durationMs: Long) : Waterfall

class DefaultWaterfallNetwork(
    @JvmField val name: String?,
    @JvmField val adUnitId: String?,
    @JvmField val status: String,
    @JvmField val loadTimeMs: Long,
    @JvmField val price: Double?,
    @JvmField val errorMessage: String?,
) : WaterfallNetwork

/** A network of the waterfall report (sk_<code>_waterfall), as Gson writes it. */
class WaterfallNetworkEntry(
    val name: String?,
    val adUnitId: String?,
    val status: String,
    val loadTime: Long,
    val price: Double?,
    val errorMessage: String?,
)

class NetworkListTypeToken : TypeToken<List<WaterfallNetworkEntry>>()

/** A MAX ad's waterfall; the price is the loaded network's revenue. */
fun MaxAd.toWaterfall(): DefaultWaterfall? = waterfall?.let { info ->
    DefaultWaterfall(info.networkResponses.map { response ->
        val loaded = response.adLoadState.name == "AD_LOADED"
        DefaultWaterfallNetwork(
            response.mediatedNetwork?.name, adUnitId, response.adLoadState.name, response.latencyMillis,
            if (loaded) revenue else null, response.error?.message,
        )
    }, info.latencyMillis)
}

/** What WaterfallReporter reads from the container. */
interface WaterfallDependencies {
    fun getSerializer(): SerializerProvider
    val analytics: Analytics
    fun getConfig(): Config
    val eventBus: EventBus
}

interface SerializerProvider

/** The program's Gson, for the reports' JSON. */
class DefaultSerializerProvider(@JvmField val deps: AppContainer) : SerializerProvider

/** The settings the waterfall check reads (the remote config, SdkConfig). */
interface Config

interface SettingsProvider : Config
