/*
 * Bundles the ad display, coroutine, config, toast and reporting services that ad code needs
 * behind one interface.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

public interface AdServices {
    AdShower getAdShower();

    CoroutineScope getCoroutineScope();

    ScopeSource getScopeSource();

    ConfigHolder getConfigHolder();

    Toaster getToaster();

    Reporter getReporter();
}
