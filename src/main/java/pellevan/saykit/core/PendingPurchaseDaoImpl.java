/*
 * Room-backed pending-purchase DAO over table t8. Insert, delete-by-ids and read-all each run as a
 * suspending call through DBUtil.performSuspending on the held database. The static helpers do the
 * statement work on the connection Room supplies. Writes use a write connection inside a
 * transaction, while the read-all query runs read-only outside a transaction. Every prepared
 * statement is closed in a finally block, so a failing step still releases it.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import pellevan.saykit.feature.purchase.data.db.BillingDatabase_Impl;
import pellevan.saykit.feature.purchase.data.db.dao.PendingPurchaseDao;
import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase;

public final class PendingPurchaseDaoImpl implements PendingPurchaseDao {
    public static final Unit insertPurchase(PendingPurchaseDaoImpl dao, DbPendingPurchase purchase, SQLiteConnection connection) {
        dao.insertAdapter.insert(connection, purchase);
        return Unit.INSTANCE;
    }

    /**
     * Binds each id as text to its placeholder in list order, starting at index 1 because SQLite
     * parameters are 1-based. The list must match the placeholder count built in delete. For
     * example, ids [a, b] bind to the two placeholders of c1 IN (?,?).
     */
    public static final Unit deleteByIds(String sql, List ids, SQLiteConnection connection) {
        SQLiteStatement prepared = connection.prepare(sql);

        try {
            int index = 1;
            Iterator iter = ids.iterator();
            while (iter.hasNext()) {
                prepared.bindText(index, (String) iter.next());
                index++;
            }

            // A single step runs the DELETE, which returns no rows.
            prepared.step();
        } finally {
            prepared.close();
        }

        return Unit.INSTANCE;
    }

    /**
     * Maps each result row to a DbPendingPurchase, and throws before reading any row if one of
     * columns c1 to c5 is missing from the result set.
     */
    public static final List queryPurchases(String sql, SQLiteConnection connection) {
        SQLiteStatement prepared = connection.prepare(sql);

        try {
            int i1 = SQLiteStatementUtil.getColumnIndexOrThrow(prepared, "c1");
            int i2 = SQLiteStatementUtil.getColumnIndexOrThrow(prepared, "c2");
            int i3 = SQLiteStatementUtil.getColumnIndexOrThrow(prepared, "c3");
            int i4 = SQLiteStatementUtil.getColumnIndexOrThrow(prepared, "c4");
            int i5 = SQLiteStatementUtil.getColumnIndexOrThrow(prepared, "c5");
            ArrayList list = new ArrayList();

            while (prepared.step()) {
                String purchaseToken;
                String signature;
                String purchaseId = prepared.getText(i1);
                String productId = prepared.getText(i2);
                // c1 and c2 are read directly, while c3 to c5 are nullable and become null when
                // the column holds SQL NULL.
                if (prepared.isNull(i3)) {
                    purchaseToken = null;
                } else {
                    purchaseToken = prepared.getText(i3);
                }
                if (prepared.isNull(i4)) {
                    signature = null;
                } else {
                    signature = prepared.getText(i4);
                }
                String payload;
                if (prepared.isNull(i5)) {
                    payload = null;
                } else {
                    payload = prepared.getText(i5);
                }
                list.add(new DbPendingPurchase(purchaseId, productId, purchaseToken, signature, payload));
            }

            // An empty table yields an empty list, not null.
            return list;
        } finally {
            prepared.close();
        }
    }

    public final RoomDatabase database;
    public final PendingPurchaseInsertAdapter insertAdapter;

    public PendingPurchaseDaoImpl(BillingDatabase_Impl database) {
        this.database = database;
        // One insert adapter is created per DAO and reused by every insert.
        insertAdapter = new PendingPurchaseInsertAdapter();
    }

    @Override
    public Object delete(List ids, Continuation continuation) {
        // The IN list is sized to the ids, so three ids give c1 IN (?,?,?), and deleteByIds then
        // binds them in the same order.
        StringBuilder sqlBuilder = new StringBuilder("\n        DELETE FROM t8\n        WHERE c1 IN (");
        StringUtil.appendPlaceholders(sqlBuilder, ids.size());
        sqlBuilder.append(")");
        sqlBuilder.append("\n");
        sqlBuilder.append("    ");
        String sql = sqlBuilder.toString();

        Object result = DBUtil.performSuspending(database, false, true, (SQLiteConnection connection) -> deleteByIds(sql, ids, connection), continuation);
        // A suspended result is handed back to the coroutine machinery, and any completed result
        // is reported as Unit.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object insert(DbPendingPurchase purchase, Continuation continuation) {
        // Insertion goes through the single insert adapter on the connection Room supplies, inside
        // a write transaction.
        Object result = DBUtil.performSuspending(database, false, true, (SQLiteConnection connection) -> insertPurchase(this, purchase, connection), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object queryAll(Continuation continuation) {
        // Returns the list from queryPurchases directly, or the suspension marker if the call
        // suspends.
        return DBUtil.performSuspending(database, true, false, (SQLiteConnection connection) -> queryPurchases("\n        SELECT * FROM t8\n    ", connection), continuation);
    }
}
