package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' load callback (see MobileAds). */
public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
