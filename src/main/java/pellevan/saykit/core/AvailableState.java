/*
 * Singleton availability status for the available case: all instances compare equal, share one
 * fixed hash, print as Available and report code 1.
 */
package pellevan.saykit.core;

public final class AvailableState extends AvailabilityStatus {
    public static final AvailableState INSTANCE = new AvailableState();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof AvailableState;
    }

    @Override
    public final int hashCode() {
        return -494526597;
    }

    @Override
    public final String toString() {
        return "Available";
    }

    @Override
    public final long getCode() {
        return 1L;
    }
}
