/*
 * Shared constants: an index of 0, plus one-second and ten-second Kotlin durations held in their
 * raw long form.
 */
package pellevan.saykit.core;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public abstract class TimeConstants {
    public static final int DEFAULT_INDEX = 0;
    public static final long ONE_SECOND = DurationKt.toDuration(1, DurationUnit.SECONDS);
    public static final long TEN_SECONDS = DurationKt.toDuration(10, DurationUnit.SECONDS);
}
