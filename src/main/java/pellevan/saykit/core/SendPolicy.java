package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

/**
 * Declaration order fixes the ordinals, so any ordinal-based mapping depends on it.
 */
public enum SendPolicy {
    Always,
    SuccessOnly,
    Never;

    public static final SendPolicyCompanion Companion;

    static {
        EnumEntriesKt.enumEntries(new SendPolicy[]{Always, SuccessOnly, Never});
        Companion = new SendPolicyCompanion();
    }

    SendPolicy() {
    }
}
