package pellevan.saykit.core;

import com.google.android.gms.ads.AdError;

/**
 * An AdMob fullscreen ad's callbacks as its ad unit takes them (AdListenerAdapter): shown
 * (dismissed), impression (loaded), click, close, show failure, revenue and reward.
 */
public interface FullscreenAdListener {
    void dispatchClicked();

    void dispatchClosed();

    void dispatchRewarded(double revenue, String currencyCode);

    void dispatchRewarded();

    void dispatchDismissed();

    void dispatchLoaded();

    void dispatchFailed(AdError adError);
}
