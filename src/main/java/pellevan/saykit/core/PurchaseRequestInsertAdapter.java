/*
 * A Room insert adapter that writes one DbPurchaseRequest as one row, replacing a row that
 * conflicts. bind fills the eight placeholders of createQuery's statement. It converts the
 * added-at duration to milliseconds and maps the provider and product type to integer codes. Each
 * nullable field becomes SQL NULL.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import kotlin.time.Duration;

import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest;

public final class PurchaseRequestInsertAdapter extends EntityInsertAdapter {
    public PurchaseRequestInsertAdapter(PurchaseRequestDaoImpl dao) {}

    @Override
    public final void bind(SQLiteStatement statement, Object entity) {
        // Each placeholder index matches the column at the same place in createQuery, so the
        // column list and these indexes must change together. The order is: 1 purchase id (c1), 2
        // added-at (c6), 3 provider (c7), 4 product type (c2), 5 order id (c3), 6 product id (c4),
        // 7 signature (c5), 8 payload (c8).
        DbPurchaseRequest request = (DbPurchaseRequest) entity;
        // The purchase id is bound as text with no null branch, unlike every later field.
        statement.bindText(1, request.getPurchaseId());
        Duration addedAt = request.getAddedAt();
        Long addedAtMillis;
        if (addedAt != null) {
            addedAtMillis = DurationConverter.toMillis(addedAt);
        } else {
            addedAtMillis = null;
        }
        // This check is separate from the one above because the converter result is a nullable
        // Long. A missing duration or a null conversion both bind NULL.
        if (addedAtMillis == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, addedAtMillis);
        }
        // Provider and product type are stored as integer codes. A null code binds SQL NULL.
        Integer providerCode = BillingStoreConverter.fromBillingStore(request.getProvider());
        if (providerCode == null) {
            statement.bindNull(3);
        } else {
            statement.bindLong(3, providerCode.intValue());
        }
        Integer productTypeCode = ProductTypeConverter.toCode(request.getProductType());
        if (productTypeCode == null) {
            statement.bindNull(4);
        } else {
            statement.bindLong(4, productTypeCode.intValue());
        }
        String orderId = request.getOrderId();
        if (orderId == null) {
            statement.bindNull(5);
        } else {
            statement.bindText(5, orderId);
        }
        String productId = request.getProductId();
        if (productId == null) {
            statement.bindNull(6);
        } else {
            statement.bindText(6, productId);
        }
        String signature = request.getSignature();
        if (signature == null) {
            statement.bindNull(7);
        } else {
            statement.bindText(7, signature);
        }
        String payload = request.getPayload();
        if (payload == null) {
            statement.bindNull(8);
            return;
        }
        statement.bindText(8, payload);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE makes an insert that hits a key conflict overwrite the existing row instead
        // of failing.
        return "INSERT OR REPLACE INTO `t5` (`c1`,`c6`,`c7`,`c2`,`c3`,`c4`,`c5`,`c8`) VALUES (?,?,?,?,?,?,?,?)";
    }
}
