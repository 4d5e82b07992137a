package pellevan.saykit.core;

/**
 * OfferwallWebViewClient treats this state as not yet loaded and replaces it once a page finishes.
 */
public final class TextValue implements OfferwallState {
    public final String text;

    public TextValue(String string) {
        this.text = string;
    }
}
