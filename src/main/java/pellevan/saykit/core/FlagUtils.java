/*
 * Reads an int flag as true only when it is 1; 0, 2 and -1 all read as false.
 */
package pellevan.saykit.core;

public abstract class FlagUtils {
    public static final boolean isOne(int value) {
        return value == 1;
    }
}
