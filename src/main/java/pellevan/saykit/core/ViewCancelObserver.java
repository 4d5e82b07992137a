/*
 * Cancels the host view's property animations when the observed lifecycle owner is destroyed, so
 * they stop at destruction.
 */
package pellevan.saykit.core;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ViewCancelObserver implements DefaultLifecycleObserver {
    public final ViewHost host;

    public ViewCancelObserver(ViewHost viewHost) {
        this.host = viewHost;
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        this.host.view.getValue().animate().cancel();
    }
}
