/*
 * The offerwall screen's state while the page at url loads.
 */
package pellevan.saykit.core;

public final class OfferwallLoading implements OfferwallState {
    public final String url;

    public OfferwallLoading(String url) {
        this.url = url;
    }
}
