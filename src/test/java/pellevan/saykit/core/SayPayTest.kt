package pellevan.saykit.core

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SayPayTest {
    private val server = StandIn.server("""{"runtime":{"saypay_env":"  sandbox "}}""")
    private val container = StandIn.start()

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        RemoteConfig.saypayEnvOverride.value = null
        StandIn.stop(server)
    }

    private fun confirmed() = runBlocking { container.sayPayBilling.queryConfirmed().value!!.first }

    /** P3: a web shop reward is accepted, queried as confirmed, then consumed (a repeated accept grants nothing); a blank id is refused. */
    @Test
    fun aWebShopRewardIsAcceptedConfirmedAndConsumed() = runBlocking {
        container.billingRequestHandler.acceptReward("""{"transaction_id":"t1","reward_id":"gems"}""")
        container.billingRequestHandler.acceptReward("""{"transaction_id":" ","reward_id":"coins"}""")
        assertEquals(listOf(ConfirmedItem("t1", "gems")), confirmed())
        container.sayPayStorage.setRewardState("t1", RewardState.Consumed)
        container.billingRequestHandler.acceptReward("""{"transaction_id":"t1","reward_id":"gems"}""")
        assertEquals(emptyList<ConfirmedItem>(), confirmed())
    }

    /** A failed query comes back as its error, tracked with the step it failed at. */
    @Test
    fun aFailedQueryIsTrackedAsAnError() = runBlocking {
        withContext(Dispatchers.IO) { container.billingDatabase.openHelper.writableDatabase.execSQL("DROP TABLE t7") }
        val result = container.sayPayBilling.queryConfirmed()
        assertNull(result.value)
        assertTrue(result.error!!.message!!.startsWith("Query confirmed, "))
        assertTrue(server.awaitEvents("sk_iap_error").single()["details"].toString().contains("FetchConfirmed"))
    }

    /** Google rewards go to the server; the SayPay environment is the override, else the trimmed config value. */
    @Test
    fun googleRewardAndSaypayEnvironment() {
        container.purchaseTracker.trackGoogleReward("gems", "{}", "sig")
        assertTrue(server.awaitEvents("sk_iap_reward").single()["details"].toString().contains("\"store_product_id\":\"gems\""))
        assertEquals("sandbox", container.saypayEnvResolver.saypayEnv)
        RemoteConfig.saypayEnvOverride.value = "prod"
        assertEquals("prod", container.saypayEnvResolver.saypayEnv)
    }

    /** Merged fetches: the primary's items first, and its error wins over the secondary's. */
    @Test
    fun mergedFetchesKeepThePrimaryFirst() {
        val a = ConfirmedItem("a", "x")
        val b = ConfirmedItem("b", "y")
        val e1 = SayPayError("one")
        val merged = BalanceMerger.mergeResults(PurchaseFetchResult(PurchaseFetch(listOf(a), listOf()), e1),
            PurchaseFetchResult(PurchaseFetch(listOf(b), listOf(b)), SayPayError("two")))
        assertEquals(listOf(a, b), merged.value!!.first)
        assertEquals(listOf(b), merged.value!!.second)
        assertEquals(e1, merged.error)
        assertEquals("two", BalanceMerger.mergeResults(PurchaseFetchResult(null), PurchaseFetchResult(null, SayPayError("two"))).error!!.message)
    }
}
