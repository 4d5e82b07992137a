package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' adapter response info (see MobileAds). */
public final class AdapterResponseInfo {
    private final String adSourceInstanceName;

    public AdapterResponseInfo(String adSourceInstanceName) {
        this.adSourceInstanceName = adSourceInstanceName;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }
}
