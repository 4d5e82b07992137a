/*
 * Logger that writes to Android logcat only while enabled is true. The flag starts false, so
 * nothing is logged until a caller switches it on.
 */
package pellevan.saykit.core;

import android.util.Log;

public final class DebugLogger implements Logger {
    public boolean enabled;

    public final void debug(String message) {
        if (this.enabled) {
            Log.d(tag(), message);
        }
    }

    public final void error(String message) {
        if (this.enabled) {
            Log.e(tag(), message);
        }
    }

    public final void warn(String message) {
        if (this.enabled) {
            Log.w(tag(), message);
        }
    }

    public final void error(String message, Throwable t) {
        if (this.enabled) {
            Log.e(tag(), message, t);
        }
    }

    public static String tag() {
        // The tag carries the calling thread's name; a call from the main thread is tagged
        // [SayKit][main].
        String name = Thread.currentThread().getName();
        return "[SayKit][" + name + ']';
    }
}
