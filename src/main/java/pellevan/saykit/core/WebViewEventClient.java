package pellevan.saykit.core;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Publishes each page event as a new WebViewHolder4 view. It always wraps the constructor's
 * WebView, never the callback's view argument.
 */
public final class WebViewEventClient extends WebViewClient {
   public final WebView internalWebView;

   public WebViewEventClient(WebView webView) {
      this.internalWebView = webView;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      WebViewHolder4.INSTANCE.setView(new LoadedWebViewHolder(this.internalWebView));
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      WebViewHolder4.INSTANCE.setView(new WebViewHolder2(this.internalWebView));
   }

   /**
    * Both error overloads publish the same state and hand the error on, so old and new error
    * callbacks are handled alike.
    */
   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      WebViewHolder4.INSTANCE.setView(new WebViewHolder(this.internalWebView));
      WebViewHolder4.INSTANCE.getOnError().invoke(errorCode, description);
   }

   @Override
   public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      WebViewHolder4.INSTANCE.setView(new WebViewHolder(this.internalWebView));
      WebViewHolder4.INSTANCE.getOnError().invoke(error.getErrorCode(), error.getDescription().toString());
   }
}
