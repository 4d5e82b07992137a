/*
 * Exposes the clock and the Android context by delegating each getter straight to the app
 * container given at construction.
 */
package pellevan.saykit.core;

import android.content.Context;

public final class ContextProvider implements ContextHost {

    public final AppContainer deps;

    public ContextProvider(AppContainer appContainer) {
        this.deps = appContainer;
    }

    @Override
    public final Clock getClock() {
        return this.deps.getClock();
    }

    @Override
    public final Context getContext() {
        return this.deps.getContext();
    }
}
