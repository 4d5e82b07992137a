/*
 * Wraps a WebView as a WebViewState and exposes the held view through getWebView.
 */
package pellevan.saykit.core;

import android.webkit.WebView;

public final class FailedWebViewHolder implements WebViewState {
    public final WebView webView;

    public FailedWebViewHolder(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final WebView getWebView() {
        return this.webView;
    }

    /**
     * Equality ignores the held view: any two instances are equal, and hashCode matches this by
     * using the class hash.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return other instanceof FailedWebViewHolder;
        }
    }

    @Override
    public final int hashCode() {
        return FailedWebViewHolder.class.hashCode();
    }
}
