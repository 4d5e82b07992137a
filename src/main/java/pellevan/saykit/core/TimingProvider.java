/*
 * Supplies the clock, logger, analytics, time source, current duration, time differ and settings
 * to timing-dependent code.
 */
package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface TimingProvider {
   Clock getClock();

   Logger getLogger();

   Analytics getAnalytics();

   TimeSource getTimeSource();

   CurrentDuration getCurrentDuration();

   TimeDiffer getTimeDiffer();

   Settings getSettings();
}
