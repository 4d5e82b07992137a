/*
 * Describes the interstitial ad type with a fixed name and the AdType.Interstitial id; the stored
 * label is not used by either getter.
 */
package pellevan.saykit.core;

public final class InterstitialAdType implements NamedType {
   public final String label;

   public InterstitialAdType(String label) {
      this.label = label;
   }

   @Override
   public final String getName() {
      return "Interstitial";
   }

   @Override
   public final int getType() {
      return AdType.Interstitial.id;
   }
}
