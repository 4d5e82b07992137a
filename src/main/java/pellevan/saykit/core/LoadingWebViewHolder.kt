package pellevan.saykit.core

import android.webkit.WebView

/** A web view whose page is loading. */
class LoadingWebViewHolder(private val view: WebView) : WebViewState {
    override fun getWebView() = view
}
