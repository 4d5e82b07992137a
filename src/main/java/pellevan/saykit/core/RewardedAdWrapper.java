/*
 * Wraps a Google Mobile Ads RewardedAd and sends its full-screen, paid and reward callbacks to one
 * swappable listener. The paid and reward handlers read the volatile listener field when they
 * fire, and the content callback is given a lambda that returns it. setListener can therefore
 * change the target after construction. Paid and reward events that arrive while it is null are
 * dropped.
 */
package pellevan.saykit.core;

import android.app.Activity;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

public final class RewardedAdWrapper implements AdmobFullscreenAd {
    public volatile FullscreenAdListener listener;
    public final RewardedAd rewardedAd;

    public RewardedAdWrapper(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        // The adapter receives a lambda rather than the listener itself, so it reads the field
        // instead of holding a fixed reference.
        rewardedAd.setFullScreenContentCallback(new ContentCallbackAdapter(() -> currentListener(this)));
        rewardedAd.setOnPaidEventListener(adValue -> onPaidEvent(this, adValue));
    }

    public static final FullscreenAdListener currentListener(RewardedAdWrapper wrapper) {
        return wrapper.listener;
    }

    @Override
    public final void show(Activity activity) {
        rewardedAd.show(activity, item -> onUserEarnedReward(this, item));
    }

    public static final void onPaidEvent(RewardedAdWrapper wrapper, AdValue value) {
        FullscreenAdListener listener = wrapper.listener;
        if (listener != null) {
            // Converts micros to currency units, so 1,500,000 micros is reported as 1.5.
            listener.dispatchPaid(value.getValueMicros() / 1E06, value.getCurrencyCode());
        }
    }

    @Override
    public final void setListener(FullscreenAdListener listener) {
        this.listener = listener;
    }

    public static final void onUserEarnedReward(RewardedAdWrapper wrapper, RewardItem item) {
        FullscreenAdListener listener = wrapper.listener;
        if (listener != null) {
            listener.dispatchRewarded();
        }
    }

    @Override
    public final AdmobAdData createAd(String adUnitId, PlacementInfo request) {
        return new AdmobAdData(rewardedAd.getResponseInfo(), request, adUnitId, null);
    }
}
