/*
 * Handles each emitted update-popup click. It logs the click, tracks the sk_app_update_popup_click
 * event and looks up the update key for the app's own package name. It then launches the update
 * flow unless that key's skip key is marked skipped in the skip store.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class AppUpdateClickCollector implements FlowCollector {
    public final AppUpdateManager owner;

    public AppUpdateClickCollector(AppUpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public Object emit(Object obj, Continuation continuation) {
        owner.component.getLogger().debug("[AppUpdateManager][onUpdateClick]");
        owner.component.getAnalytics().track("sk_app_update_popup_click", 0, 0, 0, null, null);
        UpdateSource updateSource = owner.component.getUpdateSource();
        UpdateKey key = updateSource.lookup(updateSource.container.getAppInfo().getPackageName());
        UpdateComponent updateComponent = owner.component.getUpdateComponent();

        // A skipped key returns Unit. Otherwise the launcher's result, which can be the coroutine
        // suspension marker, is returned as is so that a suspension carries through to the caller.
        return updateComponent.repository.getSkipStore().isSkipped(key.skipKey) ? Unit.INSTANCE : updateComponent.repository.getLauncher().launch(key.launchKey, continuation);
    }
}
