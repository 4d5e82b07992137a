package pellevan.saykit.core;

import kotlin.time.Duration;

public final class Timeout {
    /**
     * value holds a Duration in its packed long form. ZERO wraps Duration.ZERO.
     */
    public static final Timeout ZERO = new Timeout(Duration.Companion.getZERO_UwyO8pc());
    public final long value;

    public Timeout(long value) {
        this.value = value;
    }
}
