/*
 * Enum of three load outcomes: joining a running fetch, needing a fetch, or nothing to load.
 */
package pellevan.saykit.core;

public enum LoadDecision {
    JoinedRunningFetch,
    NeedsFetch,
    NothingToLoad
}
