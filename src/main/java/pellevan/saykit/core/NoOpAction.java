/*
 * Singleton action that is never available and always returns ActionResult.NONE at once, without
 * suspending.
 */
package pellevan.saykit.core;

import kotlin.coroutines.Continuation;

public final class NoOpAction implements SuspendAction {
   public static final NoOpAction INSTANCE = new NoOpAction();

   @Override
   public final Object getResult(Continuation continuation) {
      return ActionResult.NONE;
   }

   @Override
   public final boolean isAvailable() {
      return false;
   }
}
