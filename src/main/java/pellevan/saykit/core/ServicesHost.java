/*
 * Supplies logging, analytics, settings, a coroutine scope, the current duration and bids through
 * one interface.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public interface ServicesHost {
    Logger getLogger();

    Analytics getAnalytics();

    SettingsContainer getSettingsContainer();

    CoroutineScope getCoroutineScope();

    CurrentDuration getCurrentDuration();

    BidProvider getBidProvider();
}
