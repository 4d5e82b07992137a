/*
 * Gives access to the analytics log, preferences, session store, logger, storage and analytics.
 */
package pellevan.saykit.core;

public interface ComponentLocator {
   AnalyticsLog getAnalyticsLog();

   PreferenceProvider getPrefs();

   SessionStore getSessionStore();

   Logger getLogger();

   StorageProvider getStorage();

   Analytics getAnalytics();
}
