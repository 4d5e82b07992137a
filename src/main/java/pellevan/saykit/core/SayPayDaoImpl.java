/*
 * Reads and writes purchase and reward rows through Room's DBUtil.performSuspending, which takes
 * the Continuation, so Kotlin callers see these as suspend functions. Each method prepares one SQL
 * statement on the connection it is handed and closes it with try-with-resources before returning.
 * The two query methods pass the read-only flag and no transaction, while insert and updateState
 * run as writes inside a transaction. RewardState is stored and matched by its ordinal in both
 * reward queries and in updateState.
 */
package pellevan.saykit.core;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao;
import pellevan.saykit.feature.purchase.data.db.dao.SayPayRewardDao;
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayPurchase;
import pellevan.saykit.feature.purchase.data.db.model.DbSayPayReward;

/**
 * Room DAOs for tables t6 (c1 transaction id, c2 product id, c3 confirmed 0/1) and t7 (c1
 * transaction id, c2 reward id, c3 RewardState ordinal), as the other billing DAOs run.
 */
public final class SayPayDaoImpl implements SayPayPurchaseDao, SayPayRewardDao {
    /**
     * The Room database every call runs on; each call borrows a connection from it.
     */
    public final RoomDatabase database;

    public SayPayDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public Object queryConfirmed(Continuation continuation) {
        // Only confirmed rows are read, so the third field is set to true rather than read from a
        // column; with no matching rows the list comes back empty.
        return DBUtil.performSuspending(database, true, false, (SQLiteConnection connection) -> {
            List<DbSayPayPurchase> list = new ArrayList<>();
            try (SQLiteStatement statement = connection.prepare("SELECT c1, c2, c3 FROM t6 WHERE c3 = 1")) {
                while (statement.step()) {
                    list.add(new DbSayPayPurchase(statement.getText(0), statement.getText(1), true));
                }
            }
            return list;
        }, continuation);
    }

    @Override
    public Object insert(DbSayPayReward reward, Continuation continuation) {
        return DBUtil.performSuspending(database, false, true, (SQLiteConnection connection) -> {
            // OR IGNORE skips a row that breaks a constraint on t7 without raising an error, so an
            // existing row keeps its state.
            try (SQLiteStatement statement = connection.prepare("INSERT OR IGNORE INTO t7 (c1, c2, c3) VALUES (?, ?, ?)")) {
                statement.bindText(1, reward.getTransactionId());
                statement.bindText(2, reward.getRewardId());
                // Stored as the enum ordinal, so reordering RewardState's constants would change
                // what stored rows mean: for example, ordinal 1 always reads back as whichever
                // constant is second.
                statement.bindLong(3, reward.getState().ordinal());
                statement.step();
            }
            // Kotlin callers of this suspend method receive Unit.
            return Unit.INSTANCE;
        }, continuation);
    }

    @Override
    public Object queryByState(RewardState state, Continuation continuation) {
        return DBUtil.performSuspending(database, true, false, (SQLiteConnection connection) -> {
            List<DbSayPayReward> list = new ArrayList<>();
            try (SQLiteStatement statement = connection.prepare("SELECT c1, c2 FROM t7 WHERE c3 = ?")) {
                // The state passed in is attached to every returned row instead of reading c3
                // back.
                statement.bindLong(1, state.ordinal());
                while (statement.step()) {
                    list.add(new DbSayPayReward(statement.getText(0), statement.getText(1), state));
                }
            }
            return list;
        }, continuation);
    }

    @Override
    public Object updateState(String transactionId, RewardState state, Continuation continuation) {
        return DBUtil.performSuspending(database, false, true, (SQLiteConnection connection) -> {
            // Changes every row with this transaction id; if none match, nothing changes and no
            // error is raised.
            try (SQLiteStatement statement = connection.prepare("UPDATE t7 SET c3 = ? WHERE c1 = ?")) {
                statement.bindLong(1, state.ordinal());
                statement.bindText(2, transactionId);
                statement.step();
            }
            return Unit.INSTANCE;
        }, continuation);
    }
}
