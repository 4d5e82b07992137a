package pellevan.saykit.feature.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import pellevan.saykit.core.CancelResult
import pellevan.saykit.core.PaymentResult
import pellevan.saykit.core.Provider
import pellevan.saykit.core.PurchaseViewModel
import pellevan.saykit.core.ServiceLocator
import pellevan.saykit.core.PurchaseViewModelFactory
import pellevan.saykit.core.WebViewState
import pellevan.saykit.core.PreloadedWebView
import pellevan.saykit.core.serverUrl

/**
 * The web payment screen: the payment page in the preloaded web view; the page's answers go to
 * [PurchaseViewModel], and the screen closes once its result is stored; left without one, it posts
 * [CancelResult].
 */
class SayPayPurchaseActivity : ComponentActivity(), Provider {
    private val viewModel by lazy { ViewModelProvider(this, PurchaseViewModelFactory())[PurchaseViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = ServiceLocator.appContainer.value
        container.scope.launch { container.purchaseStore.value.setProvider(this@SayPayPurchaseActivity) }
        PreloadedWebView.onMessage = viewModel::onWebResponse
        PreloadedWebView.onViewChanged = ::show
        PreloadedWebView.onError = viewModel::onLoadError
        PreloadedWebView.load(true, this, serverUrl(intent.getStringExtra(EXTRA_URL)!!))
        PreloadedWebView.currentView?.let(::show)
    }

    private fun show(view: WebViewState) {
        (view.webView.parent as? ViewGroup)?.removeView(view.webView)
        setContentView(view.webView)
    }

    override fun close() = runOnUiThread { finish() }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) viewModel.postPurchaseResult(CancelResult)
    }

    companion object {
        const val EXTRA_URL = "url"

        /** Opens the payment page at [url]; the result comes when the page answers. */
        suspend fun open(context: Context, url: String): CompletableDeferred<PaymentResult> {
            val deferred = CompletableDeferred<PaymentResult>()
            val store = ServiceLocator.appContainer.value.purchaseStore.value
            store.mutex.withLock {
                store.type = SayPayPurchaseActivity::class
                store.deferred = deferred
            }
            context.startActivity(
                Intent(context, SayPayPurchaseActivity::class.java).putExtra(EXTRA_URL, url)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
            return deferred
        }
    }
}
