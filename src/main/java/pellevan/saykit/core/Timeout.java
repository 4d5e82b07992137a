package pellevan.saykit.core;

public final class Timeout {
    /**
     * value holds a Duration in its packed long form. ZERO wraps Duration.ZERO, whose packed form is 0.
     */
    public static final Timeout ZERO = new Timeout(0L);
    public final long value;

    public Timeout(long value) {
        this.value = value;
    }
}
