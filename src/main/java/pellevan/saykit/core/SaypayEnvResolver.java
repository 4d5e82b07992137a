/*
 * Resolves the Saypay environment name and passes config access through to the app container.
 */
package pellevan.saykit.core;

import pellevan.shared.util.StringKt;

public final class SaypayEnvResolver implements SaypayEnvSource, SaypayEnvDependencies {
    public final SaypayEnvDependencies delegate;

    public SaypayEnvResolver(AppContainer appContainer) {
        this.delegate = appContainer;
    }

    @Override
    public final SdkConfig getConfig() {
        return this.delegate.getConfig();
    }

    @Override
    public final RemoteConfig getRemoteConfig() {
        return this.delegate.getRemoteConfig();
    }

    // A remotely set value wins; otherwise the runtime config value is used.
    public final String getSaypayEnv() {
        // The override is returned as is, untrimmed. Only the fallback from RemoteConfig.current's
        // runtime block is trimmed, and a blank fallback becomes null, so the result can be null.
        String override = this.delegate.getRemoteConfig().getSaypayEnvOverride().getValue();
        return override == null ? StringKt.getTrimOrNullIfBlank(RemoteConfig.current.getRuntime().getSaypay_env()) : override;
    }
}
