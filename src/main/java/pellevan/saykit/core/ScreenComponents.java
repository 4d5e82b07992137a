/*
 * Bundles the services screen code depends on behind one interface, including separate IO and main
 * coroutine scopes, analytics, settings, navigation and screen state storage.
 */
package pellevan.saykit.core;

import com.google.gson.Gson;

import kotlinx.coroutines.CoroutineScope;

public interface ScreenComponents {
    SessionCounter getSessionCounter();

    CoroutineScope getIoScope();

    Analytics getAnalytics();

    SdkConfig getConfig();

    Logger getLogger();

    Settings getSettings();

    Gson getGson();

    InstallTracker getInstallTracker();

    ScreenRepository getScreenRepository();

    ScreenNavigator getScreenNavigator();

    CoroutineScope getMainScope();

    ScreenStateStore getScreenStateStore();
}
