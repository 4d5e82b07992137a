package pellevan.saykit.core;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow collector for volume updates: each emitted Pair of a has-volume flag and a level is logged
 * and sent to analytics as sk_volume, with the flag as 1 or 0 and the level as the second number.
 */
public final class VolumeTrackerCollector implements FlowCollector {
    public final VolumeTracker volumeTracker;

    public VolumeTrackerCollector(VolumeTracker volumeTracker) {
        this.volumeTracker = volumeTracker;
    }

    public final Unit onVolumeChanged(Pair pair) {
        // Example: the pair (true, 7) is tracked as sk_volume with values 1 and 7.
        int hasVolume = ((Boolean) pair.component1()).booleanValue() ? 1 : 0;
        int level = ((Number) pair.component2()).intValue();
        volumeTracker.deps.getLogger().debug("[VolumeTracker] hasVolume=" + (hasVolume != 0) + " value=" + level);
        volumeTracker.deps.getAnalytics().track("sk_volume", hasVolume, level, 0, null, null);
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        return onVolumeChanged((Pair) obj);
    }
}
