package pellevan.saykit.core;

import android.webkit.WebView;

public interface WebViewHolder3 {
   /**
    * destroy() must stay last, because the WebView may not be used after it.
    */
   default void destroy() {
      WebView webView = this.getWebView();
      webView.removeJavascriptInterface("Android");
      this.getWebView().stopLoading();
      this.getWebView().destroy();
   }

   WebView getWebView();
}
