package pellevan.saykit.core;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pellevan.saykit.feature.offerwall.OfferwallActivity;
import pellevan.shared.util.StringKt;

/**
 * Connects the offerwall WebView's page events to the activity's OfferwallViewModel: a finished
 * page moves a loading state to loaded, and a resource error passes its description to
 * onLoadError.
 */
public final class OfferwallWebViewClient extends WebViewClient {
    public final OfferwallActivity activity;

    public OfferwallWebViewClient(OfferwallActivity offerwallActivity) {
        this.activity = offerwallActivity;
    }

    /**
     * Only an OfferwallLoading state moves to loaded. Later onPageFinished calls, or calls after an error
     * state, change nothing.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        // The view model is looked up from the activity on each callback instead of being held
        // here.
        OfferwallViewModel viewModel = OfferwallActivity.getViewModel(this.activity);
        if (viewModel.state.getValue() instanceof OfferwallLoading) {
            viewModel.logger.debug("[OfferwallViewModel][loadSuccess]");
            viewModel.state.setValue(new OfferwallLoaded());
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        CharSequence description = error.getDescription();
        // A null description becomes a null message; the message then goes through
        // getTrimOrNullIfBlank before reaching onLoadError.
        String message = description == null ? null : description.toString();
        OfferwallViewModel viewModel = OfferwallActivity.getViewModel(this.activity);
        viewModel.onLoadError(StringKt.getTrimOrNullIfBlank(message));
    }
}
