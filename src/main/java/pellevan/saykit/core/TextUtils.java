/*
 * Appends a bracketed suffix: appendSuffix("load", "x") gives "load [x]", and a null suffix
 * returns s unchanged.
 */
package pellevan.saykit.core;

public abstract class TextUtils {
    public static final String appendSuffix(String s, String suffix) {
        if (suffix == null) return s;
        return s + " [" + suffix + "]";
    }
}
