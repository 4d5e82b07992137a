package pellevan.saykit.feature.purchase.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.sqlite.SQLiteConnection
import pellevan.saykit.core.PendingPurchaseDaoImpl
import pellevan.saykit.core.PurchaseRequestDaoImpl
import pellevan.saykit.core.SayPayDaoImpl

/** What Room's compiler would make for [BillingDatabase]: its schema and its DAOs. */
class BillingDatabase_Impl : BillingDatabase() {
    private val purchaseRequestDao by lazy { PurchaseRequestDaoImpl(this) }
    private val pendingPurchaseDao by lazy { PendingPurchaseDaoImpl(this) }
    private val sayPayDao by lazy { SayPayDaoImpl(this) }

    override fun createOpenDelegate(): RoomOpenDelegate =
        object : RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                connection.execSQL("CREATE TABLE IF NOT EXISTS `t5` (`c1` TEXT NOT NULL, `c6` INTEGER NOT NULL, `c7` INTEGER NOT NULL, `c2` INTEGER NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, `c8` TEXT, PRIMARY KEY(`c1`, `c6`, `c7`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `t6` (`c1` TEXT NOT NULL, `c2` TEXT NOT NULL, `c3` INTEGER NOT NULL, PRIMARY KEY(`c1`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `t7` (`c1` TEXT NOT NULL, `c2` TEXT NOT NULL, `c3` INTEGER NOT NULL, PRIMARY KEY(`c1`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS `t8` (`c1` TEXT NOT NULL, `c2` TEXT NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, PRIMARY KEY(`c1`))")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                TABLES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(connection: SQLiteConnection) {}

            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {}

            override fun onPostMigrate(connection: SQLiteConnection) {}

            override fun onValidateSchema(connection: SQLiteConnection) = ValidationResult(true, null)
        }

    override fun createInvalidationTracker() = InvalidationTracker(this, emptyMap(), emptyMap(), *TABLES)

    override fun clearAllTables() = performClear(false, *TABLES)

    override fun purchaseRequestDao() = purchaseRequestDao

    override fun pendingPurchaseDao() = pendingPurchaseDao

    override fun sayPayPurchaseDao() = sayPayDao

    override fun sayPayRewardDao() = sayPayDao

    private fun SQLiteConnection.execSQL(sql: String) {
        prepare(sql).use { it.step() }
    }

    private companion object {
        const val IDENTITY_HASH = "b1f0c6a2d9e44e7c8a3f5d2b6c1e9a70"
        val TABLES = arrayOf("t5", "t6", "t7", "t8")
    }
}
