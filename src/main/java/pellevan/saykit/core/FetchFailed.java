/*
 * Immutable fetch state for a failed fetch, recording whether the fetch was restarted.
 */
package pellevan.saykit.core;

public final class FetchFailed implements FetchState {
    public final boolean isFetchRestarted;

    public FetchFailed(boolean isFetchRestarted) {
        this.isFetchRestarted = isFetchRestarted;
    }

    /**
     * Equality and hash depend only on the flag, so any two FetchFailed(true) values are equal;
     * toString yields FetchFailed(isFetchRestarted=true).
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof FetchFailed) && this.isFetchRestarted == ((FetchFailed) obj).isFetchRestarted;
    }

    public int hashCode() {
        return Boolean.hashCode(this.isFetchRestarted);
    }

    public String toString() {
        return "FetchFailed(isFetchRestarted=" + this.isFetchRestarted + ')';
    }
}
