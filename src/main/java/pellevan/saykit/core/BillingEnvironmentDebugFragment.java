/*
 * Debug screen fragment whose title comes from a string resource and whose model is a
 * BillingEnvironmentViewModel obtained lazily through the view model lazy.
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

public final class BillingEnvironmentDebugFragment extends BaseFragment {

    public static final int $stable;

    public final Lazy viewModelLazy;

    static {
        $stable = 0;
    }

    public BillingEnvironmentDebugFragment() {
        Function0 factoryProducer = BillingEnvironmentDebugFragment::createFactory;
        OwnerProducerLambda ownerProducer = new OwnerProducerLambda(this);
        // LazyThreadSafetyMode.NONE resolves the owner once without locking; the store and the
        // creation extras both read from this one owner, so they always come from the same store
        // owner.
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerLambda(ownerProducer));
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(BillingEnvironmentViewModel.class),
                new ViewModelStoreLambda(owner), new ExtrasLambda(owner), factoryProducer);
    }

    public static final ViewModelProvider.Factory createFactory() {
        return new BillingEnvironmentViewModelFactory();
    }

    @Override
    public final String getTitle() {
        return getString(R.string.sk_debug_screen_billing_environment);
    }

    @Override
    public final BaseViewModel getModel() {
        // The first call creates the view model through the factory from createFactory; later
        // calls return the instance kept in the owner's store.
        return (BillingEnvironmentViewModel) this.viewModelLazy.getValue();
    }
}
