package pellevan.saykit.core;

/**
 * Room type converter of the billing database: a store to its code.
 */
public final class BillingStoreConverter {
    public static Integer fromBillingStore(BillingStore store) {
        return store == null ? null : store.value;
    }
}
