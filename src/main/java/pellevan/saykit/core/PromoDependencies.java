/*
 * Collects what promo code needs from its host: offline promo access, placements, bids, logging,
 * analytics, settings, a coroutine scope, time sources, session stats, network state and routing.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.saypromo.SayPromoOffline;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;

public interface PromoDependencies {
    SayPromoOffline getSayPromoOffline();
    Placements getPlacements();
    BidStore getBidStore();
    Logger getLogger();
    Analytics getAnalytics();
    SettingsContainer getSettingsContainer();
    CoroutineScope getCoroutineScope();
    Settings getSettings();
    CurrentDuration getCurrentDuration();
    TimeDiffer getTimeDiffer();
    SessionStats getSessionStats();
    NetworkStateSource getNetworkStateSource();
    Router getRouter();
}
