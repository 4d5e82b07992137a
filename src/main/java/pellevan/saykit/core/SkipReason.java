package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

/**
 * Constants carry no data; only their names and declaration order tell them apart.
 */
public enum SkipReason {
    SkipReported,
    Waiting,
    LoadingNotAllowed,
    AdapterUnavailable;

    static {
        EnumEntriesKt.enumEntries(new SkipReason[]{SkipReported, Waiting, LoadingNotAllowed, AdapterUnavailable});
    }
}
