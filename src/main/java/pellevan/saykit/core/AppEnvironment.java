/*
 * Collects app-wide services behind one contract of getters, among them statistics, preferences,
 * wallet, event bus, cache, HTTP, configuration, version and app identity, and several clock and
 * scheduling sources; an implementing container decides how each is built and shared.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.TimeDiffer;
import pellevan.shared.platform.CurrentDuration;
import pellevan.shared.platform.info.SystemInfoProvider;

/**
 * Broad set of app services.
 */
public interface AppEnvironment {

    Stats getStats();

    Analytics getAnalytics();

    Preferences getPreferences();

    Wallet getWallet();

    EventBus getEventBus();

    Cache getCache();

    HttpService getHttp();

    Clock getClock();

    Config getConfig();

    SayKitVersion getSayKitVersion();

    AppInfo getAppInfo();

    AppKey getAppKey();

    CurrentDateTime getCurrentDateTime();

    CurrentDuration getCurrentDuration();

    SystemInfoProvider getSystemInfoProvider();

    TimeDiffer getTimeDiffer();

    Scheduler getScheduler();
}
