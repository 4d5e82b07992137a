/*
 * Holds two static string tables: the prefixes imp_ and ltv_, and a list of thirteen event names.
 */
package pellevan.saykit.core;

public abstract class EventConstants {
    public static final String[] PREFIXES = {"imp_", "ltv_"};
    public static final String[] EVENT_NAMES = {
        "app_start",
        "bonus_level_completed",
        "bonus_level_failed",
        "bonus_level_started",
        "crash_report",
        "iap_android",
        "sk_iap_reward",
        "interstitial_imp",
        "level_completed",
        "level_failed",
        "level_started",
        "rewarded_imp",
        "unity_engine",
    };
}
