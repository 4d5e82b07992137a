/*
 * Holds a two-second attempt timeout as a Kotlin Duration kept in its raw long form.
 */
package pellevan.saykit.core;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class TimeoutConfig {
    public static final int $stable;
    public static final long attemptTimeout;

    static {
        $stable = 0;
        attemptTimeout = DurationKt.toDuration(2, DurationUnit.SECONDS);
    }
}
