/*
 * A debug screen fragment whose title comes from a string resource and whose model is a
 * MainViewModel. The model is created lazily through the AndroidX fragment ViewModel helpers. The
 * constructor wraps a lazily resolved owner in store and extras lambdas and passes createFactory
 * as the factory producer. The model is therefore built on the first getModel call, not when the
 * fragment is constructed.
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

/**
 * General-info debug screen backed by a MainViewModel.
 */
public final class GeneralInfoDebugFragment extends BaseFragment {
    public static final int $stable;
    public final Lazy viewModel;

    static {
        $stable = 0;
    }

    public GeneralInfoDebugFragment() {
        Function0 factoryProducer = GeneralInfoDebugFragment::createFactory;
        OwnerProducerLambda fragmentProducer = new OwnerProducerLambda(this);
        // NONE skips locking, so the first read of this lazy must not happen from several threads
        // at once.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerLambda(fragmentProducer));
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(MainViewModel.class), new ViewModelStoreLambda(owner),
                new ExtrasLambda(owner), factoryProducer);
    }

    /**
     * Returns a new MainViewModelFactory on every call.
     */
    public static final ViewModelProvider.Factory createFactory() {
        return new MainViewModelFactory();
    }

    @Override
    public final String getTitle() {
        return getString(R.string.sk_debug_screen_general_info);
    }

    @Override
    public final BaseViewModel getModel() {
        return (MainViewModel) viewModel.getValue();
    }
}
