/*
 * A value object holding a skip-all reason, whose equality and hash code depend on the reason
 * alone.
 */
package pellevan.saykit.core;

public final class SkipAllResult implements ComparedState {
    public final SkipAllReason reason;

    public SkipAllResult(SkipAllReason reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkipAllResult)) {
            return false;
        }
        SkipAllResult result = (SkipAllResult) other;
        // Reasons are compared by reference, so two results are equal only when they hold the same
        // reason instance.
        return reason == result.reason;
    }

    @Override
    public final int hashCode() {
        return reason.hashCode();
    }

    @Override
    public final String toString() {
        // The printed form starts with SkipAll, not the class name.
        return "SkipAll(reason=" + reason + ")";
    }
}
