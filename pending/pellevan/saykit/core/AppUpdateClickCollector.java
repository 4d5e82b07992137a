package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AppUpdateClickCollector implements FlowCollector {
    public final AppUpdateDependencies owner;

    public AppUpdateClickCollector(AppUpdateDependencies owner) {
        this.owner = owner;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        AppUpdateDependencies owner = this.owner;
        ((DebugLogger) owner.component.getLogger()).debug("[AppUpdateManager][onUpdateClick]");
        Analytics.logEvent(owner.component.getAnalytics(), "sk_app_update_popup_click", 0, 0, 0, null, null, 1022);
        UpdateSource updateSource = (UpdateSource) owner.component.getUpdateSource();
        UpdateKey key = updateSource.lookup(updateSource.context.getAppInfo().getPackageName());
        UpdateComponent updateComponent = (UpdateComponent) owner.component.getUpdateComponent();

        // A skipped key completes with Unit and never reaches the launcher.
        return ((SkipStoreImpl) updateComponent.repository.getSkipStore()).isSkipped(key.skipKey) ? Unit.INSTANCE : ((UpdateLauncherImpl) updateComponent.repository.getLauncher()).launch(key.launchKey, continuation);
    }
}
