/*
 * A Room migration from schema 5 to 6 that adds table t8, keyed by c1, with c1 and c2 required.
 */
package pellevan.saykit.core;

import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

public final class Migration5To6 extends Migration {
    public Migration5To6() {
        super(5, 6);
    }

    @Override
    public final void migrate(SQLiteConnection connection) {
        // IF NOT EXISTS lets the migration run without failing where t8 already exists.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `t8` (`c1` TEXT NOT NULL, `c2` TEXT NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, PRIMARY KEY(`c1`))");
    }
}
