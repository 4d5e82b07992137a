package pellevan.saykit.core;

import java.util.List;

/**
 * A store product's type; code is the value kept in the billing database.
 */
public enum ProductType {
    InApp(0),
    Subscription(1);

    public static final List<ProductType> ENTRIES = List.of(values());

    public final int code;

    ProductType(int code) {
        this.code = code;
    }
}
