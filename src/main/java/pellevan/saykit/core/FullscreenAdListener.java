package pellevan.saykit.core;

import com.google.android.gms.ads.AdError;

/**
 * An AdMob fullscreen ad's callbacks as its ad unit takes them (AdListenerAdapter): shown,
 * impression, click, close, show failure, revenue and reward.
 */
public interface FullscreenAdListener {
    void dispatchClicked();

    void dispatchClosed();

    void dispatchPaid(double revenue, String currencyCode);

    void dispatchRewarded();

    void dispatchShown();

    void dispatchImpression();

    void dispatchFailed(AdError adError);
}
