package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.UUID;

/** Stand-in for Google Mobile Ads' banner view (see MobileAds): a load succeeds with a test ad, on the main thread. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener listener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and every load succeeds, unlike the real view, which can fail to
     * load.
     */
    public void loadAd(AdRequest request) {
        MobileAds.main(() -> {
            responseInfo = new ResponseInfo(UUID.randomUUID().toString(), new AdapterResponseInfo("AdMob Network"));
            if (listener != null) listener.onAdLoaded();
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        listener = null;
    }
}
