/*
 * Turns one pending purchase into the positional parameters of a Room insert: Room takes the SQL
 * from createQuery and calls bind once for each entity.
 */
package pellevan.saykit.core;

import androidx.room.EntityInsertAdapter;
import androidx.sqlite.SQLiteStatement;

import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase;

/**
 * Binds a DbPendingPurchase to the insert into t8, in the column order of createQuery.
 */
public final class PendingPurchaseInsertAdapter extends EntityInsertAdapter<DbPendingPurchase> {
    @Override
    protected String createQuery() {
        // With OR REPLACE, a row that clashes with an existing unique key replaces the old row
        // instead of making the insert fail.
        return "INSERT OR REPLACE INTO `t8` (`c1`,`c2`,`c3`,`c4`,`c5`) VALUES (?,?,?,?,?)";
    }

    @Override
    protected void bind(SQLiteStatement statement, DbPendingPurchase entity) {
        statement.bindText(1, entity.getPurchaseId());
        statement.bindText(2, entity.getProductId());
        // Placeholder numbers are i + 3, so the token binds to 3, the signature to 4 and the
        // payload to 5. A null field binds SQL NULL.
        String[] optional = {entity.getPurchaseToken(), entity.getSignature(), entity.getPayload()};
        for (int i = 0; i < optional.length; i++) {
            if (optional[i] == null) {
                statement.bindNull(i + 3);
            } else {
                statement.bindText(i + 3, optional[i]);
            }
        }
    }
}
