package pellevan.saykit.core;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pellevan.saykit.feature.offerwall.OfferwallActivity;
import pellevan.shared.util.StringKt;

public final class OfferwallWebViewClient extends WebViewClient {
    public final OfferwallActivity activity;

    public OfferwallWebViewClient(OfferwallActivity offerwallActivity) {
        this.activity = offerwallActivity;
    }

    /**
     * Only a TextValue state moves to loaded. Later onPageFinished calls, or calls after an error
     * state, change nothing.
     */
    @Override
    public final void onPageFinished(WebView webView, String string) {
        OfferwallViewModel viewModel = OfferwallActivity.getViewModel(this.activity);
        boolean bl = viewModel.state.getValue() instanceof TextValue;
        if (bl) {
            ((DebugLogger) viewModel.logger).debug("[OfferwallViewModel][loadSuccess]");
            viewModel.state.setValue(new OfferwallLoaded());
        }
    }

    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        CharSequence charSequence = webResourceError.getDescription();
        String string = charSequence == null ? null : charSequence.toString();
        OfferwallViewModel viewModel = OfferwallActivity.getViewModel(this.activity);
        String string2 = StringKt.getTrimOrNullIfBlank(string);
        viewModel.onLoadError(string2);
    }
}
