package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads' AdMob adapter class, the key of its network extras (see com.google.android.gms.ads.MobileAds). */
public final class AdMobAdapter {
}
