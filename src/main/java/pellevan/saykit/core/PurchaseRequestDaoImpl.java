/*
 * Room data access for purchase request rows in table t5, filtered by c1 (key), c7 (store code)
 * and c6 (a millisecond timestamp). Each public method wraps a static helper in
 * DBUtil.performSuspending: reads run read-only outside a transaction, writes run writable inside
 * one. The helpers prepare the SQL on the given connection, bind parameters in placeholder order,
 * step, map the row if there is one, and close the statement in a finally block, so it is released
 * even when mapping throws. Write methods turn any finished result into Unit and pass the
 * coroutine-suspended marker through unchanged.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.time.Duration;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao;
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest;

public final class PurchaseRequestDaoImpl implements PurchaseRequestDao {
    public final RoomDatabase database;
    public final BillingStoreConverter converter = new BillingStoreConverter();
    /**
     * The adapter receives this DAO and is created after database is assigned.
     */
    public final PurchaseRequestInsertAdapter insertAdapter;

    public PurchaseRequestDaoImpl(BillingDatabase_Impl roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new PurchaseRequestInsertAdapter(this);
    }

    /**
     * Runs on the connection supplied by performSuspending; the adapter binds and executes the
     * insert, and Unit is returned to fit the lambda's result type.
     */
    public static final Unit insertRequest(PurchaseRequestDaoImpl dao, DbPurchaseRequest request, SQLiteConnection connection) {
        dao.insertAdapter.insert(connection, request);
        return Unit.INSTANCE;
    }

    /**
     * Maps at most one row. After binding key to ?1 and the store code to ?2, it resolves all
     * eight column indexes by name, which throws if the result lacks any of them, then steps once.
     * No row gives null, and any further matching rows are ignored. When the store converts to
     * null, bindNull makes c7 = ? never true, so nothing matches.
     */
    public static final DbPurchaseRequest readFirstRequest(String sql, String key, PurchaseRequestDaoImpl dao, BillingStore billingStore, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, key);
            Integer storeValue = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, storeValue.intValue());
            }
            int purchaseIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int addedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c6");
            int providerIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c7");
            int productTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c3");
            int productIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c4");
            int signatureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c5");
            int payloadIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c8");
            if (statement.step()) {
                String purchaseId = statement.getText(purchaseIdIndex);
                // c6 is read as a Long and turned into a Duration by DurationConverter.fromMillis;
                // a null column or a null conversion throws IllegalStateException rather than
                // building a row with no time.
                Long millis = statement.isNull(addedAtIndex) ? null : Long.valueOf(statement.getLong(addedAtIndex));
                Duration addedAt = DurationConverter.fromMillis(millis);
                if (addedAt == null) {
                    throw new IllegalStateException("Expected NON-NULL 'kotlin.time.Duration', but it was NULL.");
                }
                // c7 is read as a long and narrowed to int before matching.
                Integer storeCode = statement.isNull(providerIndex) ? null : Integer.valueOf((int) statement.getLong(providerIndex));
                // Linear scan of BillingStore.entries for the first entry whose value equals the
                // stored code; a code of 2 picks the first entry with value 2. A null or unknown
                // code ends the loop with null, which throws below.
                Iterator iterator = BillingStore.entries.iterator();
                BillingStore storedStore;
                while (true) {
                    if (!iterator.hasNext()) {
                        storedStore = null;
                        break;
                    }
                    BillingStore candidate = (BillingStore) iterator.next();
                    if (storeCode != null && candidate.value == storeCode.intValue()) {
                        storedStore = candidate;
                        break;
                    }
                }
                if (storedStore == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingStore', but it was NULL.");
                }
                // c2 goes through ProductTypeConverter.findByCode, and a null result throws.
                ProductType productType = ProductTypeConverter.findByCode(statement.isNull(productTypeIndex) ? null : Integer.valueOf((int) statement.getLong(productTypeIndex)));
                if (productType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                }
                // The last four columns are optional and map to null when the column is NULL.
                String orderId = statement.isNull(orderIdIndex) ? null : statement.getText(orderIdIndex);
                String productId = statement.isNull(productIdIndex) ? null : statement.getText(productIdIndex);
                String signature = statement.isNull(signatureIndex) ? null : statement.getText(signatureIndex);
                String payload = statement.isNull(payloadIndex) ? null : statement.getText(payloadIndex);
                // Constructor argument order is c1, c6, c7, c2, c3, c4, c5, c8.
                return new DbPurchaseRequest(purchaseId, addedAt, storedStore, productType, orderId, productId, signature, payload);
            }
            return null;
        } finally {
            statement.close();
        }
    }

    /**
     * Same binding and row mapping as readFirstRequest; only the SQL it is given differs. For
     * queryLast that SQL orders by c6 descending with LIMIT 1, so the single row read is the
     * newest for that key and store.
     */
    public static final DbPurchaseRequest readLastRequest(String sql, String key, PurchaseRequestDaoImpl dao, BillingStore billingStore, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, key);
            Integer storeValue = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, storeValue.intValue());
            }
            int purchaseIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c1");
            int addedAtIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c6");
            int providerIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c7");
            int productTypeIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c2");
            int orderIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c3");
            int productIdIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c4");
            int signatureIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c5");
            int payloadIndex = SQLiteStatementUtil.getColumnIndexOrThrow(statement, "c8");
            if (statement.step()) {
                String purchaseId = statement.getText(purchaseIdIndex);
                Long millis = statement.isNull(addedAtIndex) ? null : Long.valueOf(statement.getLong(addedAtIndex));
                Duration addedAt = DurationConverter.fromMillis(millis);
                if (addedAt == null) {
                    throw new IllegalStateException("Expected NON-NULL 'kotlin.time.Duration', but it was NULL.");
                }
                Integer storeCode = statement.isNull(providerIndex) ? null : Integer.valueOf((int) statement.getLong(providerIndex));
                Iterator iterator = BillingStore.entries.iterator();
                BillingStore storedStore;
                while (true) {
                    if (!iterator.hasNext()) {
                        storedStore = null;
                        break;
                    }
                    BillingStore candidate = (BillingStore) iterator.next();
                    if (storeCode != null && candidate.value == storeCode.intValue()) {
                        storedStore = candidate;
                        break;
                    }
                }
                if (storedStore == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingStore', but it was NULL.");
                }
                ProductType productType = ProductTypeConverter.findByCode(statement.isNull(productTypeIndex) ? null : Integer.valueOf((int) statement.getLong(productTypeIndex)));
                if (productType == null) {
                    throw new IllegalStateException("Expected NON-NULL 'pellevan.saykit.feature.purchase.model.BillingProductType', but it was NULL.");
                }
                String orderId = statement.isNull(orderIdIndex) ? null : statement.getText(orderIdIndex);
                String productId = statement.isNull(productIdIndex) ? null : statement.getText(productIdIndex);
                String signature = statement.isNull(signatureIndex) ? null : statement.getText(signatureIndex);
                String payload = statement.isNull(payloadIndex) ? null : statement.getText(payloadIndex);
                return new DbPurchaseRequest(purchaseId, addedAt, storedStore, productType, orderId, productId, signature, payload);
            }
            return null;
        } finally {
            statement.close();
        }
    }

    /**
     * Deletes rows matching key (?1), store (?2) and timestamp (?3). The timestamp arrives as
     * whole milliseconds, as c6 holds them.
     */
    public static final Unit bindDeleteByKey(String sql, String key, PurchaseRequestDaoImpl dao, BillingStore billingStore, long timestamp, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, key);
            Integer storeValue = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, storeValue.intValue());
            }
            // step runs the delete once and its boolean result is dropped, so matching no rows is
            // not reported.
            statement.bindLong(3, timestamp);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * The SQL from deleteOldest uses the store code twice, in the outer filter and in the
     * subquery, so it is converted and bound at ?1 and ?2, with limit at ?3. Example: c6 values
     * 10, 20, 30, 40 for one store with limit 2 keep 40 and 30 and delete 10 and 20. Rows sharing
     * a kept c6 all survive, limit 0 deletes every row of that store, and a negative limit removes
     * the SQLite bound, so nothing is deleted.
     */
    public static final Unit bindDeleteOldest(String sql, PurchaseRequestDaoImpl dao, BillingStore billingStore, int limit, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            Integer storeValue = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue == null) {
                statement.bindNull(1);
            } else {
                statement.bindLong(1, storeValue.intValue());
            }
            Integer storeValue2 = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue2 == null) {
                statement.bindNull(2);
            } else {
                statement.bindLong(2, storeValue2.intValue());
            }
            statement.bindLong(3, limit);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    /**
     * Binds in the SQL's placeholder order: the new purchaseId goes to ?1 (SET c3), then key,
     * store code and timestamp for the WHERE clause. updatePurchaseId takes purchaseId last, so
     * the binding order here follows the SQL, not the caller.
     */
    public static final Unit bindUpdatePurchaseId(String sql, String purchaseId, String key, PurchaseRequestDaoImpl dao, BillingStore billingStore, long timestamp, SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(sql);
        try {
            statement.bindText(1, purchaseId);
            statement.bindText(2, key);
            Integer storeValue = BillingStoreConverter.fromBillingStore(billingStore);
            if (storeValue == null) {
                statement.bindNull(3);
            } else {
                statement.bindLong(3, storeValue.intValue());
            }
            statement.bindLong(4, timestamp);
            statement.step();
            return Unit.INSTANCE;
        } finally {
            statement.close();
        }
    }

    @Override
    public final Object insert(DbPurchaseRequest request, Continuation continuation) {
        // Writable (readOnly false) and inside a transaction (true), so the adapter's insert is
        // applied as one unit.
        Object result = DBUtil.performSuspending(this.database, false, true,
                connection -> insertRequest(this, request, connection), continuation);
        // Passes the suspension marker through; any completed value is replaced by Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public final Object query(String purchaseId, BillingStore billingStore, Continuation continuation) {
        // There is no ORDER BY, so when several rows share this c3 and store, which one
        // readFirstRequest returns is left to SQLite.
        final String sql = "\n        SELECT * FROM t5 \n        WHERE c3 = ?\n            AND c7 = ?\n    ";
        // Runs read-only with no transaction; the result is the mapped row or null.
        return DBUtil.performSuspending(this.database, true, false,
                connection -> readFirstRequest(sql, purchaseId, this, billingStore, connection), continuation);
    }

    @Override
    public final Object queryLast(String key, BillingStore billingStore, Continuation continuation) {
        final String sql = "\n        SELECT * FROM t5 \n        WHERE c1 = ?\n            AND c7 = ?\n        ORDER BY c6 DESC\n        LIMIT 1\n    ";
        return DBUtil.performSuspending(this.database, true, false,
                connection -> readLastRequest(sql, key, this, billingStore, connection), continuation);
    }

    @Override
    public final Object deleteOldest(BillingStore billingStore, int limit, Continuation continuation) {
        // limit is passed through unchecked; see bindDeleteOldest for how 0 and negative values
        // behave.
        Object result = DBUtil.performSuspending(this.database, false, true,
                connection -> bindDeleteOldest("\n        DELETE FROM t5\n        WHERE c7 = ? AND\n                c6 NOT IN (\n                    SELECT c6\n                    FROM t5\n                    WHERE c7 = ?\n                    ORDER BY c6 DESC\n                    LIMIT ?\n                    )\n    ", this, billingStore, limit, connection), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public final Object delete(String key, BillingStore billingStore, long timestamp, Continuation continuation) {
        // All three filters must match, so deleting a row needs the exact c6 value it was stored
        // with.
        final String sql = "\n        DELETE FROM t5\n        WHERE c1 = ? \n            AND c7 = ?\n            AND c6 = ?\n    ";
        Object result = DBUtil.performSuspending(this.database, false, true,
                connection -> bindDeleteByKey(sql, key, this, billingStore, timestamp, connection), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public final Object updatePurchaseId(String key, BillingStore billingStore, long timestamp, String purchaseId, Continuation continuation) {
        // Rewrites c3 on the rows identified by key, store and exact c6; if no row matches, the
        // table is unchanged.
        final String sql = "\n        UPDATE t5\n        SET c3 = ?\n        WHERE c1 = ?\n            AND c7 = ?\n            AND c6 = ?\n    ";
        Object result = DBUtil.performSuspending(this.database, false, true,
                connection -> bindUpdatePurchaseId(sql, purchaseId, key, this, billingStore, timestamp, connection), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
