/*
 * Shows the support page in a web view that fills the activity. The view model is built from a
 * SavedStateHandle created from this activity's creation extras, and it supplies the URL that
 * onCreate loads once the web view is the content view.
 */
package pellevan.saykit.feature.support_page

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import pellevan.saykit.core.ExtrasOwner
import pellevan.saykit.core.ViewModelOwnerCreationExtras
import pellevan.saykit.core.ViewModelStoreSupplier

/** The support page for a request (ARG_REQUEST_ID, and ARG_EXTRA when given), in a web view. */
class SupportPageActivity : ComponentActivity(), ExtrasOwner {
    /**
     * The unchecked casts hand the store supplier and the creation-extras supplier to
     * ViewModelLazy as the function types it expects. The view model is created on its first
     * access, which here is the loadUrl call in onCreate.
     */
    @Suppress("UNCHECKED_CAST")
    val viewModel by ViewModelLazy(
        SupportPageViewModel::class,
        ViewModelStoreSupplier(this) as () -> androidx.lifecycle.ViewModelStore,
        { viewModelFactory { initializer { SupportPageViewModel(createSavedStateHandle()) } } },
        ViewModelOwnerCreationExtras(this) as () -> androidx.lifecycle.viewmodel.CreationExtras,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = WebView(this)
        setContentView(page)
        page.loadUrl(viewModel.url)
    }
}
