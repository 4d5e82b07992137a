/*
 * Tests the purchase database through the DAOs and purchaseStorage that SayKitStart.start wires
 * up, on real SQLite under Robolectric. Purchase requests are keyed by product, store and time.
 * The tests insert, read the latest per store, attach a purchase id, trim and delete. Pending
 * purchases are saved and then deleted by id. A hand-made version 5 database is also opened, to
 * check that the start's migration keeps its rows.
 */
package pellevan.saykit.core

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pellevan.saykit.SayKitStart
import pellevan.saykit.feature.purchase.data.db.BillingDatabase
import pellevan.saykit.feature.purchase.data.db.model.DbPendingPurchase
import pellevan.saykit.feature.purchase.data.db.model.DbPurchaseRequest

@RunWith(RobolectricTestRunner::class)
class BillingDatabaseTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Subscription request for the given key and time in milliseconds, with fixed sku, signature
     * and payload. The store defaults to Google.
     */
    private fun request(key: String, addedAt: Long, store: BillingStore = BillingStore.Google) =
        DbPurchaseRequest(key, addedAt.milliseconds, store, ProductType.Subscription, null, "sku", "sig", "payload")

    @Test
    fun purchaseRequestsAreStoredReadUpdatedAndTrimmed() = runBlocking {
        val container = SayKitStart.start(activity)
        val dao = container.purchaseRequestDao()
        // Inserted out of order (1000, 3000, 2000), so queryLast has to pick the newest time
        // rather than the last insert.
        listOf(1000L, 3000L, 2000L).forEach { dao.insert(request("gems", it)) }
        // Same key under SayPay at 500 ms, so Google queries must not see it and it must survive
        // the Google trim.
        dao.insert(request("gems", 500, BillingStore.SayPay))

        val last = dao.queryLast("gems", BillingStore.Google)!!
        assertEquals(3000.milliseconds, last.addedAt)
        assertEquals(ProductType.Subscription, last.productType)
        assertEquals("payload", last.payload)

        // Attaches the purchase id to the 2000 ms request, and lookup by id then finds it only in
        // the Google store.
        container.purchaseStorage.setPurchaseIdToRequest("gems", 2000.milliseconds, "GPA.1")
        assertEquals(2000.milliseconds, dao.query("GPA.1", BillingStore.Google)!!.addedAt)
        assertNull(dao.query("GPA.1", BillingStore.SayPay))

        // 2000 can be the last Google row after 3000 is deleted only if the trim to 2 left the
        // 2000 row in place.
        dao.deleteOldest(BillingStore.Google, 2)
        dao.delete("gems", BillingStore.Google, 3000)
        assertEquals(2000.milliseconds, dao.queryLast("gems", BillingStore.Google)!!.addedAt)
        assertEquals(500.milliseconds, dao.queryLast("gems", BillingStore.SayPay)!!.addedAt)
    }

    @Test
    fun pendingPurchasesAreSavedAndCleared() = runBlocking {
        val container = SayKitStart.start(activity)
        val first = DbPendingPurchase("p1", "gems", "token", null, null)
        container.purchaseStorage.savePendingPurchase(first)
        container.purchaseStorage.savePendingPurchase(DbPendingPurchase("p2", "coins", null, "sig", "{}"))
        // "p3" was never stored, so only "p2" goes and "first" is all that remains.
        container.pendingPurchaseDao().delete(listOf("p2", "p3"))
        assertEquals(listOf(first), container.pendingPurchaseDao().queryAll())
    }

    @Test
    fun aVersion5DatabaseMigratesKeepingItsRequests() = runBlocking {
        // The file is made before the container starts, so the start finds an existing version 5
        // database and has to migrate it.
        val path = activity.getDatabasePath(BillingDatabase.NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(path, null).use {
            it.execSQL("CREATE TABLE `t5` (`c1` TEXT NOT NULL, `c6` INTEGER NOT NULL, `c7` INTEGER NOT NULL, `c2` INTEGER NOT NULL, `c3` TEXT, `c4` TEXT, `c5` TEXT, `c8` TEXT, PRIMARY KEY(`c1`, `c6`, `c7`))")
            it.execSQL("INSERT INTO t5 (c1, c6, c7, c2) VALUES ('gems', 1500, 0, 0)")
            // Setting the version marks the file as schema 5 for the migration.
            it.version = 5
        }
        val container = SayKitStart.start(activity)
        // After migration the old 'gems' row is found under Google and reads back with product
        // type InApp.
        assertEquals(ProductType.InApp, container.purchaseRequestDao().queryLast("gems", BillingStore.Google)!!.productType)
        // The pending purchases table must exist after migrating from version 5 for this insert to
        // work.
        container.pendingPurchaseDao().insert(DbPendingPurchase("p1", "gems", null, null, null))
        assertEquals(1, container.pendingPurchaseDao().queryAll().size)
    }
}
