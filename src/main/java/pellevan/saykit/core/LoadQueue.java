package pellevan.saykit.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

/**
 * Tracks load state per loader config id. sortedKeys holds the distinct orders in ascending order,
 * and pendingIndex is an index into it.
 */
public final class LoadQueue {
    public final long timeoutMs;
    public final int id;

    public final List<String> loaded;
    public final LinkedHashMap<String, AdLoadStatus> states;
    public final List<Integer> sortedKeys;
    public final ArrayList<String> running;

    public final FullscreenFetcher group;
    public int pendingIndex;
    public boolean exhausted;
    public boolean ready;

    public LoadQueue(int id, FullscreenFetcher group, List<AdFullscreenLoaderConfig> configs, List<String> loadedIds, long timeoutMs) {
        this.id = id;
        this.group = group;
        this.timeoutMs = timeoutMs;

        ArrayList<Integer> orders = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(configs, 10));
        Iterator<AdFullscreenLoaderConfig> iter = configs.iterator();
        while (iter.hasNext()) {
            orders.add(iter.next().getOrder());
        }

        // Duplicates are removed before sorting, so orders 2, 1, 2 become [1, 2].
        this.sortedKeys = CollectionsKt.toMutableList(CollectionsKt.sorted(CollectionsKt.distinct(orders)));

        LinkedHashMap<String, AdLoadStatus> states = new LinkedHashMap<>();
        iter = configs.iterator();
        while (iter.hasNext()) {
            AdFullscreenLoaderConfig config = iter.next();
            // The first config with a given id wins. Ids already in loadedIds start as Loaded, all
            // others as Pending.
            states.putIfAbsent(config.getId(), loadedIds.contains(config.getId()) ? AdLoadStatus.Loaded : AdLoadStatus.Pending);
        }

        this.states = states;
        this.running = new ArrayList<>();
        this.loaded = CollectionsKt.toMutableList(loadedIds);
    }

    /**
     * Mode One needs one running or loaded ad. All needs no config still Pending or Running.
     * Count needs running plus loaded to reach the group capacity.
     */
    public final boolean hasCapacity() {
        LoadLimitMode mode = group.getMode();
        if (mode == LoadLimitMode.One) return running.size() + loaded.size() >= 1;
        if (mode == LoadLimitMode.All) {
            return !states.values().stream().anyMatch(status -> status == AdLoadStatus.Pending || status == AdLoadStatus.Running);
        }

        if (mode != LoadLimitMode.Count) {
            throw new NoWhenBranchMatchedException();
        }

        return running.size() + loaded.size() >= group.getCapacity();
    }

    public final void register(AdFullscreenLoaderConfig config) {
        // Only a new id is added; a known id keeps its current state.
        if (states.putIfAbsent(config.getId(), AdLoadStatus.Pending) == null) {
            int order = config.getOrder();
            if (sortedKeys.contains(order)) return;
            if (!sortedKeys.isEmpty()) {
                Integer key = CollectionsKt.getOrNull(sortedKeys, pendingIndex);
                if (key == null) {
                    key = Integer.MAX_VALUE;
                }
                // An order below the key at pendingIndex shifts that key right, so the index
                // follows. Keys [1,3] at index 1, add 2: [1,2,3] at index 2.
                if (order < key) {
                    pendingIndex++;
                }
            }
            sortedKeys.add(order);
            CollectionsKt.sort(sortedKeys);
        }
    }

    public final void setLoaded(String id, boolean success) {
        // Only a Running entry changes. Results for Pending or unknown ids are ignored.
        if (states.get(id) == AdLoadStatus.Running) {
            states.put(id, success ? AdLoadStatus.Loaded : AdLoadStatus.NotLoaded);
        }
    }
}
