package com.google.android.gms.ads;

import android.app.Activity;

import java.util.UUID;

/**
 * Stand-in (see MobileAds): what the interstitial and rewarded test ads share. A load needs an ad
 * unit id of AdMob's form (ca-app-pub-N/N), else it fails as an invalid request (code 1); a show
 * needs an activity and runs shown, impression, paid (no value), click-free close.
 */
public abstract class FullscreenAd {
    private final ResponseInfo responseInfo = new ResponseInfo(UUID.randomUUID().toString(), new AdapterResponseInfo("AdMob Network"));
    private FullScreenContentCallback callback;
    private OnPaidEventListener paidListener;
    private boolean shown;

    protected static <T extends FullscreenAd> void load(String adUnitId, T ad, AdLoadCallback<T> callback) {
        MobileAds.main(() -> {
            if (adUnitId == null || !adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.paidListener = listener;
    }

    protected void present(Activity activity, Runnable onShown) {
        MobileAds.main(() -> {
            FullScreenContentCallback content = callback;
            if (activity == null || shown) {
                if (content != null) content.onAdFailedToShowFullScreenContent(new AdError(shown ? 1 : 4,
                    shown ? "The ad has already been shown" : "No activity", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            if (content != null) content.onAdShowedFullScreenContent();
            if (content != null) content.onAdImpression();
            if (paidListener != null) paidListener.onPaidEvent(new AdValue(0, "USD", 0));
            onShown.run();
            if (content != null) content.onAdDismissedFullScreenContent();
        });
    }
}
