/*
 * A mutable per-item record that pairs a replaceable configuration with a fixed position, plus
 * job, load, request, result and status fields, starting in the idle status. Its three checks
 * combine config and position to decide cycle start, targeting and whether the item may still be
 * shown.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.Job;

public final class ItemState {
    public Job job;
    public ItemLoad load;
    public Integer attempt;
    public boolean consumed;
    public boolean loading;
    public boolean loaded;
    public boolean finished;
    public ItemConfig pendingConfig;
    public ItemRequest request;
    public ItemResult result;
    public final ItemPosition position;
    public ItemConfig config;
    public ItemStatus status;

    public ItemState(ItemConfig config, ItemPosition position) {
        this.position = position;
        this.config = config;
        status = IdleItemStatus.INSTANCE;
    }

    public final boolean isCycleStart() {
        return config.getMode() == ItemMode.Cycle || position.index == 0;
    }

    public final boolean isTargeted() {
        return config.isForced() || position.slot == config.getSlot() || config.matchesIndex(position.index)
                || config.matchesRound(position.round);
    }

    /**
     * One-shot configs override mode. They show only until consumed, even in Row mode or on a
     * repeated position.
     */
    public final boolean canShow() {
        if (config.isOneShot()) {
            return !consumed;
        }
        return config.getMode() == ItemMode.Row || !position.repeated;
    }
}
