package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * What the mediation registry (MediationRegistry) hands its mediations: the scope and the two
 * mediations' SDKs.
 */
public interface MediationProviders {
    CoroutineScope getScope();

    AdProvider getPrimaryProvider();

    AdProvider getFallbackProvider();
}
