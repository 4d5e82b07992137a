package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialization listener (see MobileAds). */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
