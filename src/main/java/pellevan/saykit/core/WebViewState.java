/*
 * The default destroy removes the "Android" JavaScript bridge, stops loading, then destroys the
 * WebView returned by getWebView.
 */
package pellevan.saykit.core;

import android.webkit.WebView;

public interface WebViewState {
   default void destroy() {
      this.getWebView().removeJavascriptInterface("Android");
      this.getWebView().stopLoading();
      this.getWebView().destroy();
   }

   WebView getWebView();
}
