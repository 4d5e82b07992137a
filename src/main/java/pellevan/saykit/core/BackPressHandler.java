/*
 * Back-press callback, enabled from construction, that logs onUserClose, marks the owner's state
 * closed and then asks the owner to close.
 */
package pellevan.saykit.core;

import androidx.activity.OnBackPressedCallback;

public final class BackPressHandler extends OnBackPressedCallback {
   public final BackPressOwner owner;

   public BackPressHandler(BackPressOwner owner) {
      super(true);
      this.owner = owner;
   }

   @Override
   public final void handleOnBackPressed() {
      BackPressState state = this.owner.getState();
      DebugLog.log(state.logger, state.tag, "onUserClose", null);
      state.closed = true;
      this.owner.close();
   }
}
