/*
 * Supplies the Android Context for code that needs one.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextSource {
   Context getContext();
}
