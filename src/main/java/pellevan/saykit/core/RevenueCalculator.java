/*
 * Computes a rewarded placement's price as its effective CPM times its multiplier, treating a
 * missing multiplier as 1; an effective CPM of 2.0 with multiplier 1.5 gives 3.0.
 */
package pellevan.saykit.core;

public abstract class RevenueCalculator {
    public static final double calculatePrice(RewardedSpec rewardedSpec) {
        double effectiveCpm = AdJsonMapper.getEffectiveCpm(rewardedSpec.placement.bid.cpm);
        Float multiplier = rewardedSpec.placement.multiplier;
        return effectiveCpm * (multiplier != null ? multiplier.floatValue() : 1.0F);
    }
}
