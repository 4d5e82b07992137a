/*
 * Function that returns the given support page activity's view model store each time it is
 * invoked.
 */
package pellevan.saykit.core;

import kotlin.jvm.functions.Function0;

import pellevan.saykit.feature.support_page.SupportPageActivity;

public final class ViewModelStoreSupplier implements Function0 {

    public final SupportPageActivity activity;

    public ViewModelStoreSupplier(SupportPageActivity supportPageActivity) {
        this.activity = supportPageActivity;
    }

    @Override
    public final Object invoke() {
        return this.activity.getViewModelStore();
    }
}
