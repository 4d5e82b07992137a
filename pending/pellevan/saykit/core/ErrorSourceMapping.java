package pellevan.saykit.core;

public abstract class ErrorSourceMapping {
    // Switch case numbers indexed by ErrorSource ordinal
    public static final int[] $SwitchMap$pellevan$saykit$core$ErrorSource;

    static {
        // Sized to the enum count, so ordinals left unset stay 0, which no case label uses, and
        // fall to the default branch.
        int[] map = new int[ErrorSource.valuesArray().length];
        // Each entry is guarded so that a constant missing at run time leaves only that slot at 0.
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[0] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[22] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[12] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[2] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[14] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[21] = 6;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[5] = 7;
        } catch (NoSuchFieldError ignored) {}
        try {
            ErrorSource source = ErrorSource.Canceled;
            map[6] = 8;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$pellevan$saykit$core$ErrorSource = map;
    }
}
