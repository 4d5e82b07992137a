/*
 * Expiry policy for offline ads, switched by a remote flag.
 */
package pellevan.saykit.core;

import kotlin.coroutines.Continuation;

public final class OfflineAdsPolicy implements AdsExpiryPolicy {
    public final OfflineAdsSettings settings;

    public OfflineAdsPolicy(OfflineAdsSettings offlineAdsSettings) {
        this.settings = offlineAdsSettings;
    }

    @Override // pellevan.saykit.core.AdsExpiryPolicy
    public final Object createInstance(Continuation continuation) {
        return new OpenLinkAction();
    }

    @Override // pellevan.saykit.core.AdsExpiryPolicy
    public final boolean isExpiryEnabled() {
        // Expiry is on unless the remote flags contain no_offline_ads_expiry_ms; a value that is
        // not a RemoteFlags would throw ClassCastException here.
        return !((RemoteFlags) this.settings.dependencies.getRemoteFlags()).contains("no_offline_ads_expiry_ms");
    }
}
