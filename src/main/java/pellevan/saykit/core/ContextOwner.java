/*
 * Exposes a single Android Context to whatever holds it.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextOwner {
   Context getContext();
}
