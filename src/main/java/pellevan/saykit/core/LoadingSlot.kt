package pellevan.saykit.core

/** A loaded ad held by LoadScheduler under its request token. */
internal data class LoadingSlot(
    val token: Int,
    val loader: AdFullscreenLoaderConfig,
    val info: AdInfo,
    val loadedAt: kotlin.time.Duration,
)

/** The loaded ads of one ad type, in load order; [onChanged] runs after each change. */
internal class SlotQueue(val onChanged: () -> Unit) {
    val slots = ArrayList<LoadingSlot>()
    val index = HashMap<Int, LoadingSlot>()

    fun add(slot: LoadingSlot) {
        slots.add(slot)
        index[slot.token] = slot
        onChanged()
    }

    fun find(token: Int): LoadingSlot? = slots.firstOrNull { it.token == token }

    fun active(): List<LoadingSlot> = slots.toList()

    /**
     * The ad whose CPM sets a loader's floors: the last, highest or lowest loaded one, among the
     * loaders in [sources] when given; none for Fixed.
     */
    fun select(type: FloorType, sources: List<String>): LoadingSlot? {
        val candidates = slots.filter { sources.isEmpty() || it.loader.id in sources }
        val cpm = { slot: LoadingSlot -> with(AdJsonMapper) { slot.info.payload.effectiveCpm() } }
        return when (type) {
            FloorType.Fixed -> null
            FloorType.Last -> candidates.lastOrNull()
            FloorType.Max -> candidates.maxByOrNull(cpm)
            FloorType.Min -> candidates.minByOrNull(cpm)
        }
    }
}

/** What readers of LoadScheduler see at once: the loaded ads, their adapters by token, pinned loader ids. */
internal class Snapshot(
    val ordered: List<LoadingSlot>,
    val liveByToken: Map<Int, AdController>,
    val pinnedIds: Set<String>,
)

internal class SnapshotRebuilder(private val scheduler: LoadScheduler) : () -> Unit {
    override fun invoke() = scheduler.rebuildSnapshot()
}

/** A ready ad with its value for ranking. */
internal data class RankedSlot(val slot: LoadingSlot, val value: Double, val pinned: Boolean)

/** Pinned (force-impression) ads first. */
internal class PinnedComparator : Comparator<RankedSlot> {
    override fun compare(a: RankedSlot, b: RankedSlot) = compareValues(b.pinned, a.pinned)
}

/** Then the higher value. */
internal class ValueComparator(private val first: Comparator<RankedSlot>) : Comparator<RankedSlot> {
    override fun compare(a: RankedSlot, b: RankedSlot) =
        first.compare(a, b).takeIf { it != 0 } ?: compareValues(b.value, a.value)
}

/** Then the lower loader order. */
internal class PriorityThenComparator(private val first: Comparator<RankedSlot>) : Comparator<RankedSlot> {
    override fun compare(a: RankedSlot, b: RankedSlot) =
        first.compare(a, b).takeIf { it != 0 } ?: compareValues(a.slot.loader.order, b.slot.loader.order)
}

/** Then the older ad. */
internal class RankingComparator(private val first: Comparator<RankedSlot>) : Comparator<RankedSlot> {
    override fun compare(a: RankedSlot, b: RankedSlot) =
        first.compare(a, b).takeIf { it != 0 } ?: compareValues(a.slot.token, b.slot.token)
}

/** Skipped loader entries by order, then by the order they started waiting. */
internal class PriorityComparator : Comparator<LoadEntry> {
    override fun compare(a: LoadEntry, b: LoadEntry) =
        compareValuesBy(a, b, { it.config.order }, { it.waitTicket ?: Int.MAX_VALUE })
}

/** Loader configs by order. */
internal class PlacementComparator : Comparator<AdFullscreenLoaderConfig> {
    override fun compare(a: AdFullscreenLoaderConfig, b: AdFullscreenLoaderConfig) = compareValues(a.order, b.order)
}
