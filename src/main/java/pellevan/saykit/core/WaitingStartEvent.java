/*
 * Entry phase value holding a fid. Two instances are equal exactly when their fids match, the hash
 * code agrees with that, and toString prints it as WaitingStart(fid=n).
 */
package pellevan.saykit.core;

public final class WaitingStartEvent implements EntryPhase {
   public final int fid;

   public WaitingStartEvent(int fid) {
      this.fid = fid;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WaitingStartEvent)) {
         return false;
      } else {
         WaitingStartEvent event = (WaitingStartEvent)other;
         return this.fid == event.fid;
      }
   }

   @Override
   public final int hashCode() {
      return Integer.hashCode(this.fid);
   }

   @Override
   public final String toString() {
      return "WaitingStart(fid=" + this.fid + ")";
   }
}
