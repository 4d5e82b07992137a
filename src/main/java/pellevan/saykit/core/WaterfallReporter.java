/*
 * Tracks analytics events describing an ad's mediation waterfall, gated by the runtime
 * waterfall_check level in remote config. reportWaterfall decides from the ad type and that level
 * whether to report. reportWaterfallEvent then copies each network into an entry, serializes the
 * entries and tracks one event.
 */
package pellevan.saykit.core;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class WaterfallReporter implements AdEventsTracker, WaterfallDependencies {

    public final WaterfallDependencies deps;

    public WaterfallReporter(AppContainer appContainer) {
        this.deps = appContainer;
    }

    @Override
    public final SerializerProvider getSerializer() {
        return this.deps.getSerializer();
    }

    /**
     * Read fresh from the current remote config on each call, so a config change applies to the
     * next report.
     */
    public final int getCheckLevel() {
        return RemoteConfig.current.getRuntime().getWaterfall_check();
    }

    @Override
    public final Analytics getAnalytics() {
        return this.deps.getAnalytics();
    }

    @Override
    public final Config getConfig() {
        return this.deps.getConfig();
    }

    @Override
    public final EventBus getEventBus() {
        return this.deps.getEventBus();
    }

    public final String serializeNetworks(ArrayList list) {
        try {
            DefaultSerializerProvider serializerProvider = (DefaultSerializerProvider) this.deps.getSerializer();
            TypeToken token = new NetworkListTypeToken();
            return serializerProvider.deps.getGson().toJson(list, token.getType());
        } catch (Throwable th) {
            ((pellevan.saykit.platform.PlatformEventBus) this.deps.getEventBus()).reportError(th);
            String message = "[AdMediation][serializeWaterfallNetworks] list=" + list;
            this.deps.getAnalytics().track("sk_exception", 0, 0, 0, message, th.getMessage());
            // A serialization failure is reported on the event bus and tracked as sk_exception,
            // and null is then sent as the networks field.
            return null;
        }
    }

    public final void reportWaterfall(AdType adType, AdPayload adPayload) {
        int ordinal = adType.ordinal();
        // Ordinal 0 reports at check levels 2, 4 or 5, and ordinal 1 at levels 3, 4 or 5. Any
        // other ordinal throws. For example, level 3 with ordinal 0 returns without tracking.
        if (ordinal != 0) {
            if (ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            if (getCheckLevel() != 3 && getCheckLevel() != 4 && getCheckLevel() != 5) {
                return;
            }
        } else if (getCheckLevel() != 2 && getCheckLevel() != 4 && getCheckLevel() != 5) {
            return;
        }
        reportWaterfallEvent(adPayload, "sk_" + adType.code + "_waterfall");
    }

    public final void reportWaterfallEvent(AdPayload adPayload, String eventName) {
        Waterfall waterfall = adPayload.getWaterfall();
        if (waterfall == null) {
            return;
        }
        DefaultWaterfall defaultWaterfall = (DefaultWaterfall) waterfall;
        List<WaterfallNetwork> networks = defaultWaterfall.networks;
        ArrayList<WaterfallNetworkEntry> entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(networks, 10));
        for (WaterfallNetwork item : networks) {
            DefaultWaterfallNetwork network = (DefaultWaterfallNetwork) item;
            entries.add(new WaterfallNetworkEntry(network.name, network.adUnitId, network.status,
                    network.loadTimeMs, network.price, network.errorMessage));
        }
        // Tracks the duration narrowed to int, the network count, a fixed 0, the networks JSON and
        // the whole payload as JSON.
        this.deps.getAnalytics().track(eventName,
                (int) defaultWaterfall.durationMs, entries.size(), 0,
                serializeNetworks(entries), AdPayload.toJson(adPayload).toString());
    }
}
