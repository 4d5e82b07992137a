/*
 * Keeps the latest size of an activity's content view. attach records the view's current width and
 * height and registers a layout listener that replaces the size after every layout. detach
 * unregisters the listener and clears both view and size.
 */
package pellevan.saykit.core;

import android.app.Activity;
import android.view.View;

public final class ActivityLayoutTracker {

    public volatile ViewSize size;

    public View view;

    public final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight,
            oldBottom) -> updateSize(this, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    public static final void updateSize(ActivityLayoutTracker tracker, View view, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        tracker.size = new ViewSize(view.getWidth(), view.getHeight());
    }

    public final void attach(Activity activity) {
        // Detaching first means a repeated attach never leaves an earlier view still registered.
        detach();
        View v = activity.findViewById(android.R.id.content);
        if (v == null) {
            return;
        }
        this.view = v;
        this.size = new ViewSize(v.getWidth(), v.getHeight());
        v.addOnLayoutChangeListener(this.layoutListener);
    }

    public final void detach() {
        View view = this.view;
        if (view != null) {
            view.removeOnLayoutChangeListener(this.layoutListener);
        }
        this.view = null;
        this.size = null;
    }
}
