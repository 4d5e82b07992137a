/*
 * Gives implementers one TimeDiffer through a single getter.
 */
package pellevan.saykit.core;

import pellevan.shared.common.TimeDiffer;

public interface TimeProvider {
    TimeDiffer getTimeDiffer();
}
