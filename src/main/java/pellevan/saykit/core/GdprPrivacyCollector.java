package pellevan.saykit.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow collector that ignores the emitted value and, on each emission, logs a debug line, tracks
 * the gdpr_privacy_click analytics event with zero counters, reads the gdpr_privacy_url string
 * from remote config and returns whatever the URL opener returns for opening it, so suspension is
 * left to that opener.
 */
public final class GdprPrivacyCollector implements FlowCollector {
    public final UnityConsentController consentController;

    public GdprPrivacyCollector(UnityConsentController consentController) {
        this.consentController = consentController;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        consentController.deps.getLogger().debug("[UnityConsentController][onPrivacyClick]");
        consentController.deps.getAnalytics().track("gdpr_privacy_click", 0, 0, 0, null, null);
        String privacyUrl = ConfigValues.getString(consentController.deps.getRemoteConfig(), "gdpr_privacy_url");
        return consentController.deps.getUrlOpener().open(privacyUrl, continuation);
    }
}
