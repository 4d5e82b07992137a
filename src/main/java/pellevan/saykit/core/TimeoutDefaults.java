package pellevan.saykit.core;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Shared timeout durations of 5, 10 and 15 seconds, stored as Kotlin Duration long values, along
 * with a retry count of zero.
 */
public abstract class TimeoutDefaults {
    public static final int retryCount = 0;
    public static final long defaultTimeout;
    public static final long longTimeout;
    public static final long shortTimeout;

    static {
        defaultTimeout = DurationKt.toDuration(10, DurationUnit.SECONDS);
        longTimeout = DurationKt.toDuration(15, DurationUnit.SECONDS);
        shortTimeout = DurationKt.toDuration(5, DurationUnit.SECONDS);
    }
}
