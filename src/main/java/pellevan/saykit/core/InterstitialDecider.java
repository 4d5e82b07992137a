/*
 * Chooses between the best interstitial and rewarded candidates, or skips both, according to
 * remote ad settings. decide reads candidates from both loader stores, the limited flag under the
 * state lock, and shownCount, then returns a typed decision; the other methods only forward to the
 * container given at construction.
 */
package pellevan.saykit.core;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import pellevan.shared.common.TimeDiffer;

public final class InterstitialDecider
    implements DecisionSource, AdsProvider {

  /**
   * Compared against the configured times value; decide reads it but never changes it.
   */
  public int shownCount;
  public final AdsProvider provider;

  public InterstitialDecider(AppContainer provider) {
    this.provider = provider;
  }

  /**
   * Checks run in a fixed order, so moving one changes which result wins when several conditions
   * hold. A null lastClosedAt disables the timeout skip.
   */
  public final ComparedState decide(Duration lastClosedAt) {
    AdConfig adConfig = RemoteConfig.current.getAds_settings();
    // Both stores are cast to AdFullscreenLoadCoordinator, so any other LoaderStore makes decide
    // throw ClassCastException.
    RewardedSpec rewardedCandidate = ((AdFullscreenLoadCoordinator) this.provider.getRewardedStore()).selectBestCandidate();
    RewardedSpec interstitialCandidate = ((AdFullscreenLoadCoordinator) this.provider.getInterstitialStore()).selectBestCandidate();

    // The timeout is capped at 10 seconds
    long timeout = DurationKt.toDuration(Math.min(RemoteConfig.current.getAds_settings().getIir_second_timeout(), 10),
            DurationUnit.SECONDS);

    // Interstitial is missing, rewarded exists, timeout is not zero, lastClosedAt exists and less time than the timeout has passed
    boolean shouldSkipDueToTimeout = interstitialCandidate == null
            && timeout != DurationKt.toDuration(0, DurationUnit.SECONDS)
            && rewardedCandidate != null
            && lastClosedAt != null
            && DurationChecks.isSooner(this.provider.getTimeDiffer(), lastClosedAt, timeout);

    boolean rewardEnabled = FlagUtils.isOne(adConfig.getInterstitial_reward_enabled());
    int freq = adConfig.getInterstitial_reward_times();
    boolean failEnabled = FlagUtils.isOne(adConfig.getIir_empty_fill());

    // The state holder must be a SyncState or this cast throws; isLimited is read while holding
    // its lock.
    SyncState state = (SyncState) this.provider.getStateHolder();
    boolean isLimited;
    synchronized (state.lock) {
      isLimited = state.isLimited;
    }

    if (!rewardEnabled) {
      return new SelectRewardedAction(AuctionMode.FeatureDisabled);
    }

    if (interstitialCandidate == null) {
      // This skip needs a nonzero timeout: a config of 25 acts as 10 s, and 0 turns the skip off.
      if (shouldSkipDueToTimeout) {
        return new SkipAllResult(SkipAllReason.InterstitialTimeout);
      }
      return new SelectRewardedAction(AuctionMode.NoFill);
    }

    // A times value of 0 while limited returns both candidates at once, priced by
    // RevenueCalculator: an interstitial at 3.0 against a rewarded at 2.0, or against no rewarded
    // (0.0), gives LiveReplace, and 1.0 against 2.0 gives LiveAdjustedCpm.
    if (freq == 0 && isLimited) {
      AuctionMode mode = RevenueCalculator.calculatePrice(interstitialCandidate)
              >= (rewardedCandidate != null ? RevenueCalculator.calculatePrice(rewardedCandidate) : 0.0)
              ? AuctionMode.LiveReplace
              : AuctionMode.LiveAdjustedCpm;
      return new RewardedShowDecision(interstitialCandidate, rewardedCandidate, mode);
    }

    if (rewardedCandidate == null) {
      // With iir_empty_fill at 1, both ads are skipped when no rewarded is ready; otherwise the
      // decision carries a null rewarded and NoFill.
      if (failEnabled) {
        return new SkipAllResult(SkipAllReason.RewardedEmptyFill);
      }
      return new RewardedShowDecision(interstitialCandidate, null, AuctionMode.NoFill);
    }

    // With equal bidding flags the higher price wins, otherwise the bidding candidate wins
    boolean interstitialHigherCpm;
    boolean interstitialBidding = interstitialCandidate.bidding;
    if (interstitialBidding == rewardedCandidate.bidding) {
      // Equal prices go against the interstitial: 2.0 against 2.0 returns ShowComparedRewarded with
      // HigherCpm.
      interstitialHigherCpm = RevenueCalculator.calculatePrice(interstitialCandidate) > RevenueCalculator.calculatePrice(rewardedCandidate);
    } else {
      // When the bidding flags differ, a bidding interstitial wins and a bidding rewarded loses,
      // whatever the prices.
      interstitialHigherCpm = interstitialBidding;
    }

    if (!interstitialHigherCpm) {
      return new ShowComparedRewarded(interstitialCandidate, rewardedCandidate, AuctionMode.HigherCpm);
    }

    // With times at 3, shown counts 0 to 2 take this branch and 3 falls through to
    // TimesLimitReached; a times value of 0 or less always falls through.
    if (freq > 0 && shownCount < freq) {
      // This mode compares the effective CPM of the raw bid prices instead of RevenueCalculator
      // prices, and a tie gives AdjustedCpm.
      AuctionMode mode = AdJsonMapper.getEffectiveCpm(interstitialCandidate.ad.bid.price)
              > AdJsonMapper.getEffectiveCpm(rewardedCandidate.ad.bid.price)
              ? AuctionMode.HigherCpm
              : AuctionMode.AdjustedCpm;
      return new RewardedShowDecision(interstitialCandidate, rewardedCandidate, mode);
    }

    return new ShowComparedRewarded(interstitialCandidate, rewardedCandidate, AuctionMode.TimesLimitReached);
  }

  @Override
  public final LoaderStore getInterstitialStore() {
    return provider.getInterstitialStore();
  }

  @Override
  public final LoaderStore getRewardedStore() {
    return provider.getRewardedStore();
  }

  @Override
  public final SettingsContainer getSettingsContainer() {
    return provider.getSettingsContainer();
  }

  @Override
  public final TimeDiffer getTimeDiffer() {
    return provider.getTimeDiffer();
  }

  @Override
  public final StateHolder getStateHolder() {
    return provider.getStateHolder();
  }
}
