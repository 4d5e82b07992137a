package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad inspector listener (see MobileAds). */
public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdError error);
}
