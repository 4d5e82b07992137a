/*
 * Adapts the Google Mobile Ads rewarded load callback into a single ResultCallback. A failure
 * becomes a LoadFailure carrying the LoadAdError, and a success becomes a LoadSuccess wrapping the
 * ad in RewardedAdWrapper.
 */
package pellevan.saykit.core;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public final class RewardedLoadCallback extends RewardedAdLoadCallback {
   public final ResultCallback callback;

   public RewardedLoadCallback(ResultCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onAdFailedToLoad(LoadAdError error) {
      this.callback.invoke(new LoadFailure(error));
   }

   @Override
   public final void onAdLoaded(RewardedAd ad) {
      this.callback.invoke(new LoadSuccess(new RewardedAdWrapper(ad)));
   }
}
