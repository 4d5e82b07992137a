package pellevan.saykit.core

import android.Manifest
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import java.io.File
import java.io.ObjectInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PurchaseTrackingTest {
    private val server = StandIn.server("""{"runtime":{"fb_purchase_iap_revenue":1,"fb_purchase_ads_revenue":1}}""")
    private val container by lazy { StandIn.start() }

    init {
        // The host starts Facebook's SDK with its app id; its app events are logged in debug mode.
        FacebookSdk.setApplicationId("1")
        FacebookSdk.setClientToken("host")
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun stop() {
        RemoteConfig.current = SdkConfig()
        StandIn.stop(server)
    }

    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    private fun facebookEvents() = logged("FacebookSDK.AppEvents").filter { it.startsWith("Created app event") }
        .map { Regex("\"_eventName\":\"(\\w+)\".*\"_valueToSum\":([\\d.]+)").find(it)!!.destructured.let { (name, value) -> "$name $value" } }

    /** The packages Adjust's SDK has queued to send, as it names them. */
    private fun adjustPackages() = runCatching {
        ObjectInputStream(File(RuntimeEnvironment.getApplication().filesDir, "AdjustIoPackageQueue").inputStream()).use { (it.readObject() as List<*>).map(Any?::toString) }
    }.getOrDefault(emptyList())

    /** P7: a purchase goes to Adjust (started with the manifest's app token), Firebase, Facebook (an offstore one with the revenue flag) and the server. */
    @Test
    fun aPurchaseIsTracked() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("adjust_app_token", "abcdefghijkl")
        container.purchaseTracker.trackGeneralPurchase(0.5f, "USD", "tx1", "ev1234", "a1", 3, true)
        repeat(100) { if ("event(1.50000 USD, 'ev1234')" !in adjustPackages()) Thread.sleep(100) }
        assertTrue(adjustPackages().toString(), "event(1.50000 USD, 'ev1234')" in adjustPackages())
        val details = server.awaitEvents("iap_sdk_event").single()["details"].toString()
        assertTrue(details, details.contains("\"price\":0.5") && details.contains("\"quantity\":3") && details.contains("\"attemptId\":\"a1\""))
        val firebase = logged("FirebaseAnalytics").single()
        assertTrue(firebase, firebase.startsWith("inapp_purchase") && "value=1.5" in firebase && "currency=USD" in firebase)
        assertEquals(listOf("fb_mobile_purchase 1.5"), facebookEvents())
    }

    /** A store purchase with Facebook's auto logging on is not logged again but reported. */
    @Test
    fun aStorePurchaseWithAutoLoggingIsReported() {
        container.purchaseTracker.trackGeneralPurchase(1f, "EUR", "tx2", null, null, 1, false)
        server.awaitEvents("sk_exception")
        assertEquals(emptyList<String>(), facebookEvents())
    }

    /** Ad revenue goes to Facebook, or in session mode adds up in the preferences. */
    @Test
    fun adRevenue() {
        container.purchaseRevenueReporter.reportPurchase(0.25)
        assertEquals(listOf("AdImpression 0.25"), facebookEvents())
        RemoteConfig.current.runtime.fb_purchase_ads_revenue_session = 1
        val before = RevenuePrefs.total
        container.purchaseRevenueReporter.reportPurchase(0.25)
        container.purchaseRevenueReporter.reportPurchase(0.5)
        assertEquals(before + 0.75f, container.sharedPreferences.getFloat(RevenuePrefs.key, -1f), 0f)
        assertEquals(1, facebookEvents().size)
    }

    /** P2: a failed pending purchase is sk_iap_error with the token under the store's name for it. */
    @Test
    fun pendingPurchaseErrorsCarryTheStoresToken() {
        container.purchaseTracker.trackPendingPurchaseError("gems", BillingStore.Google, "tok")
        container.purchaseTracker.trackPendingPurchaseError("coins", BillingStore.SayPay, "tx")
        container.purchaseTracker.trackPendingPurchaseError("gold", BillingStore.Amazon, "r")
        assertEquals(
            setOf("""{"product_id":"gems","purchase_token":"tok"}""", """{"product_id":"coins","transaction_id":"tx"}""", """{"product_id":"gold"}"""),
            server.awaitEvents("sk_iap_error", 3).map { it["details"] }.toSet(),
        )
    }
}
