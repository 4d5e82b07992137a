package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullscreenAd;

/** Stand-in for Google Mobile Ads' interstitial ad (see com.google.android.gms.ads.MobileAds). */
public class InterstitialAd extends FullscreenAd {
    /**
     * Context and request are ignored here; the real load sends the request.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(adUnitId, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        present(activity, () -> { });
    }
}
