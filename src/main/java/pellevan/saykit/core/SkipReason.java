/*
 * Four named skip reasons, carrying no data beyond their constant names.
 */
package pellevan.saykit.core;

public enum SkipReason {
    SkipReported,
    Waiting,
    LoadingNotAllowed,
    AdapterUnavailable;
}
