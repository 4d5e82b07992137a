package pellevan.saykit.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

/**
 * Tracks load state per loader config id. stageOrders holds the distinct orders in ascending order,
 * and stage is an index into it.
 */
public final class LoadQueue {
    public final long startedAtMs;
    public final int id;

    public final List<String> held;
    public final LinkedHashMap<String, AdLoadStatus> states;
    public final List<Integer> stageOrders;
    public final ArrayList<String> newlyLoaded;

    public final FullscreenFetcher fetchSettings;
    public int stage;
    public boolean loadStarted;
    public boolean ready;

    public LoadQueue(int id, FullscreenFetcher fetchSettings, List<AdFullscreenLoaderConfig> configs, List<String> loadedIds, long startedAtMs) {
        this.id = id;
        this.fetchSettings = fetchSettings;
        this.startedAtMs = startedAtMs;

        ArrayList<Integer> orders = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(configs, 10));
        Iterator<AdFullscreenLoaderConfig> iter = configs.iterator();
        while (iter.hasNext()) {
            orders.add(iter.next().getOrder());
        }

        // Duplicates are removed before sorting, so orders 2, 1, 2 become [1, 2].
        this.stageOrders = CollectionsKt.toMutableList(CollectionsKt.sorted(CollectionsKt.distinct(orders)));

        LinkedHashMap<String, AdLoadStatus> states = new LinkedHashMap<>();
        iter = configs.iterator();
        while (iter.hasNext()) {
            AdFullscreenLoaderConfig config = iter.next();
            // The first config with a given id wins. Ids already in loadedIds start as Loaded, all
            // others as Pending.
            states.putIfAbsent(config.getId(), loadedIds.contains(config.getId()) ? AdLoadStatus.Loaded : AdLoadStatus.Pending);
        }

        this.states = states;
        this.newlyLoaded = new ArrayList<>();
        this.held = CollectionsKt.toMutableList(loadedIds);
    }

    /**
     * Mode One needs one newly loaded or held ad. All needs no config still Pending or Running.
     * Count needs newly loaded plus held ads to reach the fetch settings' capacity.
     */
    public final boolean isDone() {
        LoadLimitMode mode = fetchSettings.getMode();
        if (mode == LoadLimitMode.One) return newlyLoaded.size() + held.size() >= 1;
        if (mode == LoadLimitMode.All) {
            return !states.values().stream().anyMatch(status -> status == AdLoadStatus.Pending || status == AdLoadStatus.Running);
        }

        if (mode != LoadLimitMode.Count) {
            throw new NoWhenBranchMatchedException();
        }

        return newlyLoaded.size() + held.size() >= fetchSettings.getCapacity();
    }

    public final void register(AdFullscreenLoaderConfig config) {
        // Only a new id is added; a known id keeps its current state.
        if (states.putIfAbsent(config.getId(), AdLoadStatus.Pending) == null) {
            int order = config.getOrder();
            if (stageOrders.contains(order)) return;
            if (!stageOrders.isEmpty()) {
                Integer key = CollectionsKt.getOrNull(stageOrders, stage);
                if (key == null) {
                    key = Integer.MAX_VALUE;
                }
                // An order below the key at stage shifts that key right, so the stage
                // follows. Keys [1,3] at index 1, add 2: [1,2,3] at index 2.
                if (order < key) {
                    stage++;
                }
            }
            stageOrders.add(order);
            CollectionsKt.sort(stageOrders);
        }
    }

    public final void setLoaded(String id, boolean success) {
        // Only a Running entry changes. Results for Pending or unknown ids are ignored.
        if (states.get(id) == AdLoadStatus.Running) {
            states.put(id, success ? AdLoadStatus.Loaded : AdLoadStatus.NotLoaded);
        }
    }
}
