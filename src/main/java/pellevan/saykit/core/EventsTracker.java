/*
 * Checks whether an analytics event may be sent under the current runtime config. It also forwards
 * the AnalyticsDelegate getters to the container it wraps. The container passed in is stored as
 * the delegate, so it must itself implement AnalyticsDelegate.
 */
package pellevan.saykit.core;

import java.util.Iterator;
import java.util.Map;

public final class EventsTracker implements AnalyticsDelegate {
   public final AnalyticsDelegate delegate;

   public EventsTracker(AppContainer container) {
      this.delegate = container;
   }

   @Override
   public final AnalyticsConfig getAnalyticsConfig() {
      return this.delegate.getAnalyticsConfig();
   }

   @Override
   public final Logger getLogger() {
      return this.delegate.getLogger();
   }

   @Override
   public final ConfigProvider getConfigProvider() {
      return this.delegate.getConfigProvider();
   }

   @Override
   public final ServerTime getServerTime() {
      return this.delegate.getServerTime();
   }

   @Override
   public final RuntimeConfig getRuntimeConfig() {
      return this.delegate.getRuntimeConfig();
   }

   public final boolean isEventAllowed(String eventName, LogLevel level) {
      // Reads the global RemoteConfig runtime, not the delegate's getRuntimeConfig.
      RuntimeConfig runtime = RemoteConfig.current.getRuntime();
      Map<String, Integer> filter = runtime.getAnalytic_log_filter();
      Integer filterValue;
      if (filter != null) {
         filterValue = filter.get(eventName);
      } else {
         filterValue = null;
      }

      // With no per-event entry, the event's level is compared with the configured
      // analytic_log_level, and an unmatched level counts as Verbose. For example, a configured
      // level of 2 rejects an event of level 3 and logs why.
      if (filterValue == null) {
         int runtimeLevel = runtime.getAnalytic_log_level();
         LogLevel matchedLevel = null;
         Iterator iterator = LogLevel.ENTRIES.iterator();
         while (iterator.hasNext()) {
            LogLevel entry = (LogLevel)iterator.next();
            if (entry.level == runtimeLevel) {
               matchedLevel = entry;
               break;
            }
         }

         LogLevel configuredLevel = matchedLevel == null ? LogLevel.Verbose : matchedLevel;
         boolean allowed = level.level <= configuredLevel.level;
         if (!allowed) {
            DebugLog.log(this.delegate.getLogger(), "EventsTracker", "isEventAllowed", "Event " + eventName + " has too low level");
         }

         return allowed;
      }

      // A per-event entry of 0 blocks the event, and any other value allows it regardless of
      // level.
      if (filterValue.intValue() == 0) {
         DebugLog.log(this.delegate.getLogger(), "EventsTracker", "isEventAllowed", "Event " + eventName + " is disabled in runtime config");
         return false;
      }

      return true;
   }
}
