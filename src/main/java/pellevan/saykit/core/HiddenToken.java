package pellevan.saykit.core;

/**
 * The event of an ad being hidden, by its token; equality and hash depend only on the token value.
 */
public final class HiddenToken implements AdapterEvent {

    public final int token;

    public HiddenToken(int token) {
        this.token = token;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HiddenToken)) {
            return false;
        }
        HiddenToken hiddenToken = (HiddenToken) other;
        return this.token == hiddenToken.token;
    }

    @Override
    public final int getToken() {
        return this.token;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.token);
    }

    @Override
    public final String toString() {
        // Prints as Hidden(token=N), for example Hidden(token=7).
        return "Hidden(token=" + this.token + ')';
    }
}
