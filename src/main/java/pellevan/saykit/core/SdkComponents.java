/*
 * Dependency bundle for SDK-wide services: billing, account, placements, config and remote
 * sources, network, session, events, timer and analytics, plus a general and a background
 * coroutine scope.
 */
package pellevan.saykit.core;

import kotlinx.coroutines.CoroutineScope;

import pellevan.shared.platform.CurrentDuration;

public interface SdkComponents {
   BillingApiModule getBilling();

   Account getAccount();

   Placements getPlacements();

   Logger getLogger();

   DispatcherProvider getDispatcherProvider();

   SdkConfig getConfig();

   RemoteSource getRemote();

   ConfigProvider getConfigProvider();

   CoroutineScope getCoroutineScope();

   Network getNetwork();

   CurrentDuration getCurrentDuration();

   SessionProvider getSession();

   Events getEvents();

   Timer getTimer();

   CoroutineScope getBackgroundScope();

   AnalyticsService getAnalyticsService();
}
