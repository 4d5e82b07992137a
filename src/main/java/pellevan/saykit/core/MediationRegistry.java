package pellevan.saykit.core;

import kotlin.NoWhenBranchMatchedException;

import kotlinx.coroutines.CoroutineScope;

/**
 * Forwards the primary provider, fallback provider and coroutine scope from the app container and
 * maps a MediationType to a provider or a mediation object. Both mappings switch on the enum
 * ordinal, so ordinal 0 goes with the primary provider and MaxMediation, and ordinal 1 with the
 * fallback provider and AdmobMediation.
 */
public final class MediationRegistry implements MediationFactory, MediationProviders {
    public final AppContainer container;

    public MediationRegistry(AppContainer appContainer) {
        this.container = appContainer;
    }

    @Override
    public final AdProvider getFallbackProvider() {
        return this.container.getFallbackProvider();
    }

    @Override
    public final CoroutineScope getScope() {
        return this.container.getScope();
    }

    @Override
    public final AdProvider getPrimaryProvider() {
        return this.container.getPrimaryProvider();
    }

    /**
     * Ordinal 0 picks the primary provider, ordinal 1 the fallback, and any other value throws.
     * Reordering MediationType constants changes this mapping.
     */
    public final AdProvider selectProvider(MediationType mediationType) {
        switch (mediationType.ordinal()) {
            default:
                throw new NoWhenBranchMatchedException();
            case 1:
                return this.getFallbackProvider();
            case 0:
        }
        return this.getPrimaryProvider();
    }

    /**
     * Each mediation gets the load settings and this registry as its source of providers and
     * scope; any ordinal other than 0 or 1 throws.
     */
    public final PreparedMediation createMediation(MediationType mediationType, LoadItemSettings config) {
        switch (mediationType.ordinal()) {
            default:
                throw new NoWhenBranchMatchedException();
            case 1:
                return new AdmobMediation(config, this);
            case 0:
        }
        return new MaxMediation(config, this);
    }
}
