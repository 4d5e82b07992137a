/*
 * Builds, once when the class loads, a table from ErrorSource ordinal to a switch case number;
 * slots that are never written stay 0.
 */
package pellevan.saykit.core;

public abstract class ErrorSourceMapping {
    // Switch case numbers indexed by ErrorSource ordinal
    public static final int[] ERROR_SOURCE_CASES;

    static {
        // The array is sized from the enum values present at runtime, so every ordinal has a slot.
        int[] map = new int[ErrorSource.valuesArray().length];
        // Each lookup is guarded, so a constant missing at runtime raises NoSuchFieldError, which
        // is swallowed and leaves that slot at 0 instead of failing class initialization.
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[source.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {}
        // The writes run in order, so where two blocks hit the same slot the later number stays.
        ERROR_SOURCE_CASES = map;
    }
}
