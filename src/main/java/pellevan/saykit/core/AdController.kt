package pellevan.saykit.core

import kotlinx.coroutines.CoroutineScope

/**
 * One network ad unit that loads and shows one ad at a time. Its [state] is IdleState,
 * LoadingState, ReadyState or ShowingState under the request's token; its events go to the
 * listener.
 */
internal interface AdController {
    val state: EmptyMarker2
    val isReady: Boolean
    val scope: CoroutineScope

    /** False when it can't take the request now. */
    fun load(loader: TokenRequest): Boolean

    fun show(eventPublisher: EventEmitter, placement: String?, customData: String?): Boolean

    fun setListener(listener: ((Any?) -> Unit)?)
}

/** The ad a show is for. */
internal typealias EventEmitter = AdInfo

/** No ad. */
internal object IdleState : EmptyMarker2

/** Loading an ad under [token]. */
internal data class LoadingState(val token: Int) : EmptyMarker2

/** A mediation made ready for loading: it makes the ad units of its loaders. */
internal interface AdLoadResult {
    /** How many loads of this mediation may run at once; none for no limit. */
    fun limit(): Int?

    /** True while the mediation still waits for its ad settings. */
    fun isPending(): Boolean = false

    /** Whether its loaded ads are broadcast (PayloadBroadcaster) and their waterfalls reported. */
    fun shouldBroadcast(): Boolean

    fun shouldReport(): Boolean

    fun createAdapter(loader: AdFullscreenLoaderConfig, adType: AdType): AdController
}

internal typealias AdLoadState = AdLoadResult

/** An ad unit's place in the registry: the loader id and its mediation. */
internal data class ListenerKey(val id: String, val mediationType: MediationType) {
    constructor(config: AdFullscreenLoaderConfig) : this(config.id, config.mediationType)
}

/** The ready mediations of one ad type and the ad units made from them. */
internal interface AdapterRegistry {
    var listener: ((AdapterEvent) -> Unit)?
    val results: MutableMap<MediationType, AdLoadState>
    val listeners: MutableMap<ListenerKey, AdController>

    fun isAvailable(config: AdFullscreenLoaderConfig): Boolean = results[config.mediationType] != null

    /** The loader's ad unit, made by its mediation on first use; none while the mediation isn't ready. */
    fun listenerFor(loader: AdFullscreenLoaderConfig): AdController?
}

internal class WaterfallQueue(
    private val adType: AdType,
    initial: Map<MediationType, AdLoadState>,
) : AdapterRegistry {
    override var listener: ((AdapterEvent) -> Unit)? = null
    override val results = HashMap(initial)
    override val listeners = HashMap<ListenerKey, AdController>()

    override fun listenerFor(loader: AdFullscreenLoaderConfig): AdController? =
        listeners[ListenerKey(loader)] ?: results[loader.mediationType]?.createAdapter(loader, adType)?.also { adapter ->
            adapter.setListener { event -> (event as? AdapterEvent)?.let { listener?.invoke(it) } }
            listeners[ListenerKey(loader)] = adapter
        }
}

/** Receives a MAX ad's callbacks (MaxRewardedAdController). */
internal interface AdLoadListener

internal typealias AdStateHolder = KeyedStateMachine
