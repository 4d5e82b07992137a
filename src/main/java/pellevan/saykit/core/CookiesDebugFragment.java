/*
 * A debug screen fragment that takes its title and cookies host label from string resources and
 * whose model is a lazily created CookiesDebugViewModel.
 */
package pellevan.saykit.core;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import pellevan.saykit.R;

public final class CookiesDebugFragment extends BaseFragment {
    public static final int DEFAULT = 0;
    public final Lazy viewModel;

    public CookiesDebugFragment() {
        // The factory is requested only when the view model is first read, and an
        // AppViewModelFactory is created at that point.
        Function0 factoryProducer = CookiesDebugFragment::createViewModelFactory;
        OwnerProducerLambda ownerLambda = new OwnerProducerLambda(this);
        // The store owner is looked up once, without synchronization, and shared by the store and
        // extras producers so both come from the same owner; access must stay on one thread.
        Lazy viewModelStoreOwner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerLambda(ownerLambda));
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(CookiesDebugViewModel.class), new ViewModelStoreLambda(viewModelStoreOwner), new ExtrasLambda(viewModelStoreOwner), factoryProducer);
    }

    public static final ViewModelProvider.Factory createViewModelFactory() {
        return new AppViewModelFactory();
    }

    @Override
    public final String getCookiesHostLabel() {
        return this.getString(R.string.sk_debug_cookies_host);
    }

    @Override
    public final String getTitle() {
        return this.getString(R.string.sk_debug_screen_cookies);
    }

    @Override
    public final BaseViewModel getModel() {
        return (CookiesDebugViewModel) this.viewModel.getValue();
    }
}
