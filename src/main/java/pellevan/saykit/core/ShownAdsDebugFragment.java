/*
 * Debug screen listing shown ads. Its title comes from a string resource, and its model is a
 * lazily created DebugAdsViewModel built by a factory constructed with true.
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

public final class ShownAdsDebugFragment extends BaseFragment {
   public static final int DEFAULT_STATE;
   public final Lazy viewModel;

   static {
      DEFAULT_STATE = 0;
   }

   /**
    * The view model is built lazily on first use, scoped to the OwnerProducerLambda owner and
    * created through createFactory.
    */
   public ShownAdsDebugFragment() {
      Function0 factoryProducer = ShownAdsDebugFragment::createFactory;
      OwnerProducerLambda ownerProducer = new OwnerProducerLambda(this);
      // LazyThreadSafetyMode.NONE means the owner must first be read from a single thread.
      Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelStoreOwnerLambda(ownerProducer));
      // The view model store and the creation extras both come from that one owner, so the two
      // stay consistent.
      this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(DebugAdsViewModel.class),
         new ViewModelStoreLambda(owner), new ExtrasLambda(owner), factoryProducer);
   }

   public static final ViewModelProvider.Factory createFactory() {
      return new DebugAdsViewModelFactory(true);
   }

   @Override
   public final String getTitle() {
      // getString needs the fragment to be attached to a context.
      return this.getString(R.string.sk_debug_ads_shown_ads);
   }

   @Override
   public final BaseViewModel getModel() {
      return (DebugAdsViewModel)this.viewModel.getValue();
   }
}
