package pellevan.saykit.core;

/**
 * Declaration order fixes the ordinals, so any ordinal-based mapping depends on it.
 */
public enum SendPolicy {
    Always,
    SuccessOnly,
    Never;

    public static final SendPolicyCompanion Companion;

    static {
        Companion = new SendPolicyCompanion();
    }
}
