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
 * General-info debug screen backed by a DebugViewModel.
 */
public final class DebugFragment2 extends BaseFragment {
    public static final int $stable;
    public final Lazy viewModel;

    static {
        $stable = 0;
    }

    public DebugFragment2() {
        Function0 factoryProducer = DebugFragment2::createFactory;
        GeneralInfoFragmentProducer fragmentProducer = new GeneralInfoFragmentProducer(this);
        // Resolved without locking, so it must first be read from a single thread.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new GeneralInfoOwnerProducer(fragmentProducer));
        // The view model is created on first read of viewModel, using this owner's store and
        // extras and the createFactory result.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(DebugViewModel.class), new GeneralInfoStoreProducer(owner),
                new GeneralInfoExtrasProducer(owner), factoryProducer);
    }

    /**
     * Returns a new DebugViewModelFactory on every call.
     */
    public static final ViewModelProvider.Factory createFactory() {
        int stable = DebugViewModel.$stable;
        ServiceLocator locator = ServiceLocator.INSTANCE;
        return new DebugViewModelFactory();
    }

    @Override
    public final String getTitle() {
        return getString(R.string.sk_debug_screen_general_info);
    }

    @Override
    public final DebugScreenModel getViewModel() {
        return (DebugViewModel) viewModel.getValue();
    }
}
