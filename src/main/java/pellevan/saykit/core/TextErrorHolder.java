/*
 * An ErrorHolder whose error is a plain text string.
 */
package pellevan.saykit.core;

public final class TextErrorHolder extends ErrorHolder {
    public final String text;

    public TextErrorHolder(String text) {
        this.text = text;
    }
}
