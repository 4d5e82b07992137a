package pellevan.saykit.core;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class VolumeTrackerCollector implements FlowCollector {
    public final VolumeTracker owner;

    public VolumeTrackerCollector(VolumeTracker volumeTracker) {
        this.owner = volumeTracker;
    }

    /**
     * The pair is (hasVolume, level). The flag is sent as 1 or 0 in the first numeric slot and the
     * level in the second, so (true, 7) tracks sk_volume with 1 and 7.
     */
    public final Unit onVolumeChanged(Pair pair) {
        int booleanValue = ((Boolean) pair.component1()).booleanValue() ? 1 : 0;
        int intValue = ((Number) pair.component2()).intValue();
        VolumeTracker volumeTracker = this.owner;
        ((DebugLogger) volumeTracker.deps.getLogger()).debug("[VolumeTracker] hasVolume=" + (booleanValue != 0) + " value=" + intValue);
        volumeTracker.deps.getAnalytics().track("sk_volume", booleanValue, intValue, 0, null, null);
        return Unit.INSTANCE;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Completes synchronously and never suspends.
        return onVolumeChanged((Pair) obj);
    }
}
