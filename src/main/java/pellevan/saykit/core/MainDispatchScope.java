/*
 * Runs a block on the main dispatcher for coroutine callers and forwards the dispatcher and scope
 * providers to the container it wraps.
 */
package pellevan.saykit.core;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.BuildersKt;

public final class MainDispatchScope implements MainScopeHolder, MainScopeSource {
   public final MainScopeSource delegate;

   public MainDispatchScope(AppContainer container) {
      this.delegate = container;
   }

   /**
    * Follows the suspend calling convention: it returns the suspension marker if withContext
    * suspends, and Unit otherwise, so the block's own result is discarded.
    */
   public final Object runOnMain(Continuation continuation) {
      Object result = BuildersKt.withContext(this.delegate.getDispatcherProvider().getMain().getValue(), new RunOnMainBlock(this), continuation);
      if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
         return result;
      } else {
         return Unit.INSTANCE;
      }
   }

   @Override
   public final DispatcherProvider getDispatcherProvider() {
      return this.delegate.getDispatcherProvider();
   }

   @Override
   public final ScopeProvider getScopeProvider() {
      return this.delegate.getScopeProvider();
   }
}
