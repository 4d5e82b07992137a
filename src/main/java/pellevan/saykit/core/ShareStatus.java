package pellevan.saykit.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Four sharing states plus allEntries, which holds them in declaration order for iteration.
 */
public enum ShareStatus {
    Shared,
    NotShared,
    VerificationRequired,
    Unspecified;

    public static final EnumEntries<ShareStatus> allEntries;

    static {
        allEntries = EnumEntriesKt.enumEntries(new ShareStatus[]{Shared, NotShared, VerificationRequired, Unspecified});
    }
}
