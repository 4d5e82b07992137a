/*
 * Fragment whose view model is an ArgTypeViewModel, created lazily by ArgTypeViewModelFactory and
 * scoped to the owner that OwnerProducerLambda yields. Its argument type is read from the ARG_TYPE
 * argument.
 */
package pellevan.saykit.core;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

public final class ArgTypeFragment extends BaseArgFragment {

    public final Lazy viewModel;
    public static final int DEFAULT_VALUE = 0;

    public ArgTypeFragment() {
        Function0 factoryProducer = ArgTypeFragment::createFactory;
        OwnerProducerLambda ownerProducer = new OwnerProducerLambda(this);
        // The owner is resolved at most once, on first use and without synchronization (NONE
        // mode). The store and extras lambdas share this one lazy instance, so both read from the
        // same owner.
        final Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerLambda(ownerProducer));
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ArgTypeViewModel.class), new ViewModelStoreLambda(owner), new ExtrasLambda(owner), factoryProducer);
    }

    public static final ViewModelProvider.Factory createFactory() {
        return new ArgTypeViewModelFactory();
    }

    @Override
    public final BaseViewModel getModel() {
        return (ArgTypeViewModel) this.viewModel.getValue();
    }

    @Override
    public final String getArgType() {
        // requireArguments throws if the fragment has no arguments bundle, and a missing ARG_TYPE
        // key yields an empty string.
        String string = requireArguments().getString("ARG_TYPE");
        return string == null ? "" : string;
    }
}
