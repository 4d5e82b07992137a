/*
 * Exposes the application context of an AppContainer and carries a Boolean state flow that starts
 * at FALSE.
 */
package pellevan.saykit.core;

import android.content.Context;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ContextFlowHolder implements ContextStateHolder, ContextFlowHolderDependencies {
    public final AppContainer delegate;
    /**
     * Public and mutable, so holders of this object can observe or set it; nothing here writes it.
     */
    public final MutableStateFlow flag;

    public ContextFlowHolder(AppContainer appContainer) {
        this.delegate = appContainer;
        this.flag = StateFlowKt.MutableStateFlow(Boolean.FALSE);
    }

    @Override
    public final Context getContext() {
        return this.delegate.getContext();
    }
}
