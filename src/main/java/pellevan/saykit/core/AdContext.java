/*
 * Exposes the logger, analytics, time source and Android context that an ad component needs.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface AdContext {
   Logger getLogger();

   Analytics getAnalytics();

   TimeSource getTimeSource();

   Context getContext();
}
