/*
 * Routes a purchase amount by runtime config. Nothing happens if the purchase manager is disabled,
 * ads-revenue reporting is off, or the amount, after the cast to float, is not positive. If the
 * session setting is above zero, the amount is added to a stored running total. Otherwise it logs
 * revenue or a USD purchase, depending on Facebook auto logging.
 */
package pellevan.saykit.core;

public final class PurchaseRevenueReporter implements PurchaseReporter {
   public final void reportPurchase(double amount) {
      float revenue = (float)amount;
      if (RemoteConfig.current.getRuntime().getDisable_fb_purchase_manager() != 1
            && RemoteConfig.current.getRuntime().getFb_purchase_ads_revenue() == 1 && revenue > 0.0F) {
         if (RemoteConfig.current.getRuntime().getFb_purchase_ads_revenue_session() > 0) {
            float total = RevenuePrefs.total += revenue;
            PreferenceStore.INSTANCE.setFloat(RevenuePrefs.key, total);
            return;
         }

         if (ServiceLocator.facebookHolder.getValue().settings.getFacebookAutoLoggingEnabled()) {
            FacebookPurchaseLogger.logRevenue(revenue);
            return;
         }

         FacebookPurchaseLogger.logPurchase(revenue, "USD");
      }
   }
}
