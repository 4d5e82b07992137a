package pellevan.saykit.feature.offerwall

import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pellevan.saykit.core.OfferwallLoading
import pellevan.saykit.core.OfferwallViewModel
import pellevan.saykit.core.OfferwallWebViewClient
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.serverUrl

/** The offerwall screen: the offerwall page for the intent's "placement" and "no_ads". */
class OfferwallActivity : ComponentActivity() {
    internal val viewModel by lazy { ViewModelProvider(this, factory())[OfferwallViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = OfferwallWebViewClient(this)
        webView.addJavascriptInterface(Bridge(), "Android")
        setContentView(webView)
        lifecycleScope.launch { viewModel.closeRequests.receive(); finish() }
        (viewModel.state.value as? OfferwallLoading)?.let { webView.loadUrl(serverUrl(it.url)) }
    }

    /** The page's window.Android: Android.close(requestId) and Android.openStore(packageName). */
    private inner class Bridge {
        @JavascriptInterface
        fun close(requestId: String?) = viewModel.close(requestId)

        @JavascriptInterface
        fun openStore(packageName: String?) {
            lifecycleScope.launch { viewModel.openStore(packageName) }
        }
    }

    private fun factory() = object : AbstractSavedStateViewModelFactory(this, intent.extras) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            val c = ServiceLocator.appContainer.value
            val params = c.offerwallParams
            return OfferwallViewModel(
                c.idfaProvider, params, params, params, params, c.analytics, c.languageProvider, c.logger,
                c.offerwallManager, params, params, c.storeHelper, params, c.crashReporter, handle,
            ) as T
        }
    }

    companion object {
        @JvmStatic
        @JvmName("getViewModel")
        internal fun viewModelOf(activity: OfferwallActivity) = activity.viewModel
    }
}
