/*
 * Lists the core services, such as settings, the API client, storage, clock, scheduler and
 * navigation, that core code takes from a single provider.
 */
package pellevan.saykit.core;

import pellevan.shared.platform.CurrentDuration;

public interface CoreDependencies {
  AppSettings getAppSettings();
  ApiClient getApiClient();
  ErrorSink getErrorSink();
  Logger getLogger();
  Analytics getAnalytics();
  Clock getClock();
  Storage getStorage();
  AppKey getAppKey();
  CurrentDuration getCurrentDuration();
  Tracker getTracker();
  Scheduler getScheduler();
  Metrics getMetrics();
  Navigator getNavigator();
  Cache getCache();
  StateHolder getStateHolder();
}
