/*
 * Gives a component getter-only access to app identity and key, country, date, time and time zone,
 * system info, config, network state, event queue, user, locale, session stats and installation
 * id.
 */
package pellevan.saykit.core;

import pellevan.shared.common.AppInfo;
import pellevan.shared.common.CurrentDateTime;
import pellevan.shared.common.DateTimeFormatter;
import pellevan.shared.platform.info.SystemInfoProvider;

/**
 * Getter-only contract for app, clock, config, network, locale, user and session services.
 * getConfig also appears on ScreenComponents.
 */
public interface SdkDependencies {
    AppInfo getAppInfo();

    AppKey getAppKey();

    CountryCode getCountryCode();

    CurrentDateTime getCurrentDateTime();

    DateTimeFormatter getDateTimeFormatter();

    SystemInfoProvider getSystemInfoProvider();

    /**
     * Same name and return type as ScreenComponents' getter, so one class can implement both
     * interfaces with a single method.
     */
    SdkConfig getConfig();

    NetworkStateSource getNetworkStateProvider();

    EventQueue getEventQueue();

    UserProperties getUserProperties();

    LocaleProvider getLocaleProvider();

    UserIdProvider getUserIdProvider();

    TimeZoneProvider getTimeZoneProvider();

    SessionStats getSessionStats();

    InstallationIdProvider getInstallationIdProvider();
}
