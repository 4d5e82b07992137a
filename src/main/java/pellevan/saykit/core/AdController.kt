package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/**
 * One network ad unit that loads and shows one ad at a time. Its [state] is IdleState,
 * LoadingState, ReadyState or ShowingState under the request's token; its events go to the
 * listener.
 */
internal interface AdController {
    val state: AdControllerState
    val isReady: Boolean
    val scope: CoroutineScope

    /** False when it can't take the request now. */
    fun load(request: TokenRequest): Boolean

    fun show(adInfo: AdInfo, placement: String?, customData: String?): Boolean

    fun setListener(listener: ((Any?) -> Unit)?)
}

/** No ad. */
internal object IdleState : AdControllerState

/** Loading an ad under [token]. */
internal data class LoadingState(val token: Int) : AdControllerState

/** A mediation made ready for loading: it makes the ad units of its loaders. */
internal interface PreparedMediation {
    /** How many loads of this mediation may run at once; none for no limit. */
    fun limit(): Int?

    /** True while the mediation still waits for its ad settings. */
    fun isPending(): Boolean = false

    /** Whether its loaded ads are broadcast (PayloadBroadcaster) and their waterfalls reported. */
    fun shouldBroadcast(): Boolean

    fun shouldReport(): Boolean

    fun createAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController
}

/** An ad unit's place in the registry: the loader id and its mediation. */
internal data class AdapterKey(val id: String, val mediationType: MediationType) {
    constructor(config: AdFullscreenLoaderConfig) : this(config.id, config.mediationType)
}

/** The ready mediations of one ad type and the ad units made from them. */
internal interface AdapterRegistry {
    var listener: ((AdapterEvent) -> Unit)?
    val mediations: MutableMap<MediationType, PreparedMediation>
    val adapters: MutableMap<AdapterKey, AdController>

    fun isAvailable(config: AdFullscreenLoaderConfig): Boolean = mediations[config.mediationType] != null

    /** The loader's ad unit, made by its mediation on first use; none while the mediation isn't ready. */
    fun adapterFor(loader: AdFullscreenLoaderConfig): AdController?
}

internal class DefaultAdapterRegistry(
    private val adType: AdType,
    initial: Map<MediationType, PreparedMediation>,
) : AdapterRegistry {
    override var listener: ((AdapterEvent) -> Unit)? = null
    override val mediations = HashMap(initial)
    override val adapters = HashMap<AdapterKey, AdController>()

    override fun adapterFor(loader: AdFullscreenLoaderConfig): AdController? =
        adapters[AdapterKey(loader)] ?: mediations[loader.mediationType]?.createAdapter(loader, adType)?.also { adapter ->
            adapter.setListener { event -> (event as? AdapterEvent)?.let { listener?.invoke(it) } }
            adapters[AdapterKey(loader)] = adapter
        }
}

/** Receives a MAX ad's callbacks (MaxAdController). */
internal interface AdLoadListener
