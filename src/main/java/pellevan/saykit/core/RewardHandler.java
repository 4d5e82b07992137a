/*
 * Applies a reward by its type, reaching the concrete skip tracker and timers by casting what the
 * dependencies return. SKIP adds a non-negative amount to the stored skip balance, overwrites the
 * skip duration and clears the cooldown. NO_ADS and NO_BANNER start the matching timer and send a
 * started event, but only for a positive seconds value. Every call ends with the debug log line,
 * including a null or unhandled type.
 */
package pellevan.saykit.core;

import kotlin.ranges.RangesKt;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/**
 * Applies the local effect of a reward (skip balance, no-ads or no-banner timer), then logs its type.
 */
public final class RewardHandler implements RewardHandlerApi, RewardHandlerDependencies {
    public final RewardHandlerDependencies delegate;

    public RewardHandler(RewardHandlerDependencies delegate) {
        this.delegate = delegate;
    }

    @Override
    public final RewardStore getRewardStore() {
        return delegate.getRewardStore();
    }

    @Override
    public final SkipTracker getSkipTracker() {
        return delegate.getSkipTracker();
    }

    @Override
    public final Timers getTimers() {
        return delegate.getTimers();
    }

    @Override
    public final Logger getLogger() {
        return delegate.getLogger();
    }

    @Override
    public final AnalyticsTracker getAnalyticsTracker() {
        return delegate.getAnalyticsTracker();
    }

    public final void apply(Reward reward) {
        RewardType type = reward.getType();
        if (type != null) {
            switch (type) {
                case SKIP: {
                    SkipTracker skipTracker = this.delegate.getSkipTracker();
                    int amount = reward.getAmount();
                    long duration = DurationKt.toDuration(reward.getSeconds(), DurationUnit.SECONDS);
                    KhanSkipTracker tracker = (KhanSkipTracker) skipTracker;
                    int currentAmount = tracker.skipAmountPref.getValue();
                    // Negative amounts count as zero, so a reward never lowers the balance. For
                    // example, a current 3 plus -2 stays 3, and 3 plus 5 gives 8.
                    int newAmount = RangesKt.coerceAtLeast(amount, 0) + currentAmount;
                    tracker.skipAmountPref.setValue(newAmount);
                    // The skip duration is replaced with the reward's value, not added to the
                    // existing one.
                    tracker.setSkipDuration(duration);
                    tracker.setCooldownEnd(null);
                    break;
                }
                case NO_ADS: {
                    Timers timers = this.delegate.getTimers();
                    long duration = DurationKt.toDuration(reward.getSeconds(), DurationUnit.SECONDS);
                    SkipTimers skipTimers = (SkipTimers) timers;
                    // Zero or negative seconds start no timer and send no event, even though the
                    // duration was already computed.
                    if (reward.getSeconds() > 0) {
                        skipTimers.noAdsTimer.start(duration);
                        skipTimers.delegate.getAnalyticsTracker().track("sk_no_ads_started", null, false,
                                null, null, null, reward.getSeconds(), 0L, 0L, null, null, null);
                    }
                    break;
                }
                case NO_BANNER: {
                    Timers timers = this.delegate.getTimers();
                    long duration = DurationKt.toDuration(reward.getSeconds(), DurationUnit.SECONDS);
                    SkipTimers skipTimers = (SkipTimers) timers;
                    if (reward.getSeconds() > 0) {
                        skipTimers.noBannerTimer.start(duration);
                        skipTimers.delegate.getAnalyticsTracker().track("sk_no_banner_started", null,
                                false, null, null, null, reward.getSeconds(), 0L, 0L, null, null, null);
                    }
                    break;
                }
                // Other types have no local effect but still reach the log line below.
                default:
                    break;
            }
        }
        this.delegate.getLogger().debug("[KhanRewardHandler] applied reward type=" + reward.getName());
    }
}
