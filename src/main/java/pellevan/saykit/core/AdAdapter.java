/*
 * Contract for an ad that can be loaded, checked for readiness, shown with placement and custom
 * data, and given parameters.
 */
package pellevan.saykit.core;

import android.app.Activity;

public interface AdAdapter {
    void setLocalExtraParameter(String key, Object value);

    void setListener(MaxAdController controller);

    boolean isReady();

    void setExtraParameter(String key, String value);

    void load();

    void show(Activity activity, String placement, String customData);
}
