package pellevan.saykit.core;

import java.util.List;

/**
 * The store a purchase goes through; value is the code kept in the billing database.
 */
public enum BillingStore {
    Google(0),
    Amazon(1),
    SayPay(2);

    public static final List<BillingStore> entries = List.of(values());

    public final int value;

    BillingStore(int value) {
        this.value = value;
    }
}
