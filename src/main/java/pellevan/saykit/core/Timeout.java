/*
 * Wraps a duration held as a raw long, and ZERO holds the zero-second kotlin.time Duration.
 */
package pellevan.saykit.core;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class Timeout {
    public static final Timeout ZERO = new Timeout(DurationKt.toDuration(0, DurationUnit.SECONDS));
    public final long value;

    public Timeout(long value) {
        this.value = value;
    }
}
