package pellevan.saykit.core;

import kotlin.enums.EnumEntriesKt;

/**
 * Outcome of a load request: join a running fetch, start one, or skip.
 */
public enum LoadDecision {
    JoinedRunningFetch,
    NeedsFetch,
    NothingToLoad;

    static {
        EnumEntriesKt.enumEntries(new LoadDecision[]{JoinedRunningFetch, NeedsFetch, NothingToLoad});
    }

    LoadDecision() {
    }
}
