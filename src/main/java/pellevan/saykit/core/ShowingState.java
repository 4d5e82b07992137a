/*
 * A controller state value that carries an int token; two instances are equal exactly when their
 * tokens match, and the hash is the token's hash.
 */
package pellevan.saykit.core;

public final class ShowingState implements AdControllerState {
    public final int token;

    public ShowingState(int token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ShowingState)) {
            return false;
        } else {
            ShowingState state = (ShowingState) other;
            return this.token == state.token;
        }
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.token);
    }

    /**
     * Prints as Showing(token=N); for example, token 7 gives Showing(token=7).
     */
    @Override
    public final String toString() {
        return "Showing(token=" + this.token + ")";
    }
}
