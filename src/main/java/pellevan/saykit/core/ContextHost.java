/*
 * Gives implementers access to a clock and an Android Context.
 */
package pellevan.saykit.core;

import android.content.Context;

public interface ContextHost {
    Clock getClock();

    Context getContext();
}
