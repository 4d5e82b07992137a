/*
 * Captures the platform's current duration once, at construction, as startTime and forwards
 * getTimeDiffer to the container it wraps; startTime never changes afterwards.
 */
package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;

public final class TimeDiffSnapshot implements SdkMarker, TimeProvider {
   public final TimeProvider delegate;
   public final long startTime;

   public TimeDiffSnapshot(AppContainer container) {
      this.delegate = container;
      this.startTime = Durations.value(container.platform.getCurrentDuration());
   }

   @Override
   public final TimeDiffer getTimeDiffer() {
      return this.delegate.getTimeDiffer();
   }
}
