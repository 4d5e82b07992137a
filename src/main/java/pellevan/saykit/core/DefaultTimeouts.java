/*
 * Shared defaults: index 0 and a five-second timeout kept as a raw Kotlin Duration value, not as
 * milliseconds.
 */
package pellevan.saykit.core;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class DefaultTimeouts {
   public static final int DEFAULT_INDEX = 0;
   public static final long DEFAULT_TIMEOUT;

   static {
      DEFAULT_TIMEOUT = DurationKt.toDuration(5, DurationUnit.SECONDS);
   }
}
