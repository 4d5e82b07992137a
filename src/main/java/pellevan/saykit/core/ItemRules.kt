package pellevan.saykit.core

/** A placement rule's config (ItemState): its mode, targeting and one-shot flag. */
interface ItemConfig {
    val mode: ItemMode
    val isForced: Boolean
    val slot: Int
    val isOneShot: Boolean
    fun matchesIndex(index: Int): Boolean
    fun matchesRound(round: Int): Boolean
}

enum class ItemMode { Cycle, Row }

/** Where an item stands: its index, slot and round, and whether the position repeats. */
class ItemPosition(@JvmField val index: Int, @JvmField val slot: Int, @JvmField val round: Int, @JvmField val repeated: Boolean)

interface ItemStatus

object IdleItemStatus : ItemStatus

interface ItemLoad

interface ItemRequest

interface ItemResult
