package pellevan.saykit.feature.purchase.data.db.model;

import kotlin.time.Duration;

import pellevan.saykit.core.BillingStore;
import pellevan.saykit.core.ProductType;

/**
 * A row of t5: a purchase request made to a store. Columns: c1 purchaseId (the DAO's lookup key),
 * c6 addedAt (when it was added, kept as milliseconds), c7 provider, c2 productType,
 * c3 orderId (the store's purchase id, set later), c4 productId, c5 signature, c8 payload.
 */
public final class DbPurchaseRequest {
    private final String purchaseId;
    private final Duration addedAt;
    private final BillingStore provider;
    private final ProductType productType;
    private final String orderId;
    private final String productId;
    private final String signature;
    private final String payload;

    public DbPurchaseRequest(String purchaseId, Duration addedAt, BillingStore provider, ProductType productType,
                             String orderId, String productId, String signature, String payload) {
        this.purchaseId = purchaseId;
        this.addedAt = addedAt;
        this.provider = provider;
        this.productType = productType;
        this.orderId = orderId;
        this.productId = productId;
        this.signature = signature;
        this.payload = payload;
    }

    public String getPurchaseId() { return purchaseId; }

    public Duration getAddedAt() { return addedAt; }

    public BillingStore getProvider() { return provider; }

    public ProductType getProductType() { return productType; }

    public String getOrderId() { return orderId; }

    public String getProductId() { return productId; }

    public String getSignature() { return signature; }

    public String getPayload() { return payload; }
}
