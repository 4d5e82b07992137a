package pellevan.saykit.core;

/**
 * Immutable holder pairing an int count with a long timestamp.
 */
public final class CountWithTimestamp {
    public final int count;
    public final long timestamp;

    public CountWithTimestamp(int count, long timestamp) {
        this.count = count;
        this.timestamp = timestamp;
    }
}
