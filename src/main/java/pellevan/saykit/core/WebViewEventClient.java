package pellevan.saykit.core;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Publishes each page event as PreloadedWebView's new view. It always wraps the constructor's
 * WebView, never the callback's view argument.
 */
public final class WebViewEventClient extends WebViewClient {
   public final WebView webView;

   public WebViewEventClient(WebView webView) {
      this.webView = webView;
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      PreloadedWebView.INSTANCE.setView(new LoadedWebViewHolder(this.webView));
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      PreloadedWebView.INSTANCE.setView(new LoadingWebViewHolder(this.webView));
   }

   /**
    * Both error overloads publish the same state and hand the error on, so old and new error
    * callbacks are handled alike.
    */
   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      PreloadedWebView.INSTANCE.setView(new FailedWebViewHolder(this.webView));
      PreloadedWebView.INSTANCE.getOnError().invoke(errorCode, description);
   }

   @Override
   public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      PreloadedWebView.INSTANCE.setView(new FailedWebViewHolder(this.webView));
      PreloadedWebView.INSTANCE.getOnError().invoke(error.getErrorCode(), error.getDescription().toString());
   }
}
