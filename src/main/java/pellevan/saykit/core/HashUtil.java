package pellevan.saykit.core;

/**
 * Hash steps for value types.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Adds the flag's hash to the result so far and multiplies by the factor.
     */
    public static int combine(boolean flag, int result, int factor) {
        return (result + Boolean.hashCode(flag)) * factor;
    }
}
