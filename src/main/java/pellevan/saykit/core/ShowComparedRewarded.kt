/*
 * Compared state carrying interstitial and rewarded specs, with an auction mode as its reason.
 */
package pellevan.saykit.core

data class ShowComparedRewarded(
    val interstitial: RewardedSpec,
    val rewarded: RewardedSpec,
    val reason: AuctionMode,
) : ComparedState
