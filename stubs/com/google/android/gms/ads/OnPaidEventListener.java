package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' paid listener (see MobileAds). */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
