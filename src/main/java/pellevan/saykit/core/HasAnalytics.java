package pellevan.saykit.core;

/**
 * Gives access to a RewardState and an Analytics instance.
 */
public interface HasAnalytics {
    RewardState getRewardState();

    Analytics getAnalytics();
}
