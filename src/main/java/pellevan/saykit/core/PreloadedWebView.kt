/*
 * Holds one shared WebView and moves it between loading, loaded and failed holder states. It
 * reports readiness, JavaScript messages and state changes through replaceable callbacks. load
 * records the interactive flag and URL, reuses any existing view, and creates a new one only when
 * nonInteractive is true. setView filters each state change before onViewChanged runs.
 */
package pellevan.saykit.core

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

internal object PreloadedWebView {
    /**
     * Null until load first creates a view; its holder type decides which changes setView accepts.
     */
    var currentView: WebViewState? = null
    var interactive: Boolean = false
    var url: String? = null

    /**
     * The callbacks default to no-ops until a caller replaces them.
     */
    var onReady: () -> Unit = ::ignoreReady

    var onMessage: (String) -> Unit = ::ignoreMessage

    var onViewChanged: (WebViewState) -> Unit = ::ignoreView

    var onError: (Int, String) -> Unit = ::ignoreError

    fun createWebView(context: Context): WebView {
        val webView = WebView(context.applicationContext).apply {
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            with(settings) {
                // Turns off file access, caching, DOM and database storage, form and password
                // saving and geolocation, leaving JavaScript and automatic image loading on.
                allowFileAccess = false
                cacheMode = WebSettings.LOAD_NO_CACHE
                databaseEnabled = false
                domStorageEnabled = false
                javaScriptEnabled = true
                loadsImagesAutomatically = true
                pluginState = WebSettings.PluginState.OFF
                @Suppress("DEPRECATION")
                saveFormData = false
                @Suppress("DEPRECATION")
                savePassword = false
                setGeolocationEnabled(false)
                @Suppress("DEPRECATION")
                setRenderPriority(WebSettings.RenderPriority.HIGH)
            }
            webViewClient = WebViewEventClient(this)
        }
        // The bridge gets function references, so it calls whichever onReady and onMessage are set
        // when JavaScript calls back, not the ones set at creation.
        webView.addJavascriptInterface(
            JavascriptBridge(::triggerReady, ::dispatchMessage),
            "Android",
        )
        return webView
    }

    fun dispatchMessage(message: String) {
        onMessage(message)
    }

    fun load(nonInteractive: Boolean, context: Context, pageUrl: String) {
        // interactive and url are stored even when no branch below loads anything.
        interactive = !nonInteractive
        url = pageUrl
        var view = currentView
        if (view is LoadedWebViewHolder) {
            val wv = view.webView
            // Loaded to Loading is an accepted change, so onViewChanged fires before the new URL
            // starts loading.
            setView(LoadingWebViewHolder(wv))
            wv.loadUrl(pageUrl)
        } else if (view is FailedWebViewHolder) {
            val wv = view.webView
            setView(LoadingWebViewHolder(wv))
            wv.loadUrl(pageUrl)
        } else if (view is LoadingWebViewHolder) {
            // The holder stays the same, so no state change is reported.
            view.webView.loadUrl(pageUrl)
        } else if (nonInteractive) {
            val wv = createWebView(context)
            setView(LoadingWebViewHolder(wv))
            wv.loadUrl(pageUrl)
        }
    }


    fun triggerReady() {
        onReady()
    }

    fun ignoreReady() = Unit

    fun ignoreMessage(message: String) = Unit

    fun ignoreView(@Suppress("UNUSED_PARAMETER") view: WebViewState) = Unit

    @Suppress("UNUSED_PARAMETER")
    fun ignoreError(code: Int, message: String) = Unit

    /**
     * Only these changes apply: pending (LoadingWebViewHolder) to loaded or failed, and none, loaded or
     * failed to pending. Anything else, or an equal view, is dropped without calling onViewChanged.
     */
    fun setView(view: WebViewState) {
        val old = currentView
        if (view != old) {
            when {
                view is LoadedWebViewHolder && old is LoadingWebViewHolder -> {
                    currentView = view
                    onViewChanged(view)
                }
                view is FailedWebViewHolder && old is LoadingWebViewHolder -> {
                    currentView = view
                    onViewChanged(view)
                }
                view is LoadingWebViewHolder -> {
                    if (old == null || old is FailedWebViewHolder || old is LoadedWebViewHolder) {
                        currentView = view
                        onViewChanged(view)
                    }
                }
            }
        }
    }
}
