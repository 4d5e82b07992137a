package pellevan.saykit.core

import android.webkit.WebView

/** A web view whose page is loading. */
class WebViewHolder2(private val view: WebView) : WebViewHolder3 {
    override fun getWebView() = view
}
