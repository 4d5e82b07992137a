/*
 * showMenu assumes the host is a DebugMenuActivity; any other implementer makes the cast throw
 * ClassCastException.
 */
package pellevan.saykit.core;

import pellevan.saykit.feature.debug.DebugMenuActivity;

public interface DebugMenuHost {
    static void showMenu(DebugMenuHost host, DebugMenuItem item) {
        ((DebugMenuActivity)host).showItem(item, null);
    }
}
