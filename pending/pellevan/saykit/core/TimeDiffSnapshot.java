package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;

public final class TimeDiffSnapshot implements SdkMarker, TimeDiffHolder {
   public final TimeDiffHolder delegate;
   public final long startTime;

   public TimeDiffSnapshot(ServiceContainer container) {
      this.delegate = container;
      // Captured once at construction; startTime never changes afterwards.
      this.startTime = container.platform.getCurrentDuration().getValue_UwyO8pc();
   }

   @Override
   public final TimeDiffer getTimeDiffer() {
      return this.delegate.getTimeDiffer();
   }
}
