package pellevan.saykit.core;

import android.app.Activity;

/**
 * Operations an ad adapter offers: set parameters, set listener, load, check readiness, show.
 */
public interface AdAdapter {
    void setParameter(String adUnitId, Object image);

    void setListener(MaxRewardedAdController rewardedAdController);

    boolean isReady();

    void setStringParameter(String userId, String version);

    void load();

    void show(Activity activity, String title, String description);
}
