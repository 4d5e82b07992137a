/*
 * Gives access to app provider, device info, local cache, logger, analytics tracker, user settings
 * and component API.
 */
package pellevan.saykit.core;

public interface ComponentHolder {
    AppProvider getAppProvider();

    DeviceInfo getDeviceInfo();

    LocalCache getLocalCache();

    Logger getLogger();

    AnalyticsTracker getAnalyticsTracker();

    UserSettings getUserSettings();

    ComponentApi getComponentApi();
}
