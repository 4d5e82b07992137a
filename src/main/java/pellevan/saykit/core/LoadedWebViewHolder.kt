package pellevan.saykit.core

import android.webkit.WebView

/** A web view whose page has finished loading. */
class LoadedWebViewHolder(private val view: WebView) : WebViewState {
    override fun getWebView() = view
}
