package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullscreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Stand-in for Google Mobile Ads' rewarded ad (see com.google.android.gms.ads.MobileAds). */
public class RewardedAd extends FullscreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(adUnitId, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is fixed at 1 "reward"; the real ad pays its unit's reward.
        present(activity, () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
