package pellevan.saykit.core;

import android.app.Activity;

/**
 * A loaded AdMob fullscreen ad (RewardedAdWrapper, InterstitialAdWrapper).
 */
public interface AdmobFullscreenAd {
    void show(Activity activity);

    void setListener(FullscreenAdListener listener);

    AdmobAdData createAd(String adUnitId, PlacementInfo request);
}
