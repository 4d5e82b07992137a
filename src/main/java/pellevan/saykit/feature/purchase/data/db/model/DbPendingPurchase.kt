package pellevan.saykit.feature.purchase.data.db.model

/** A row of t8: a purchase the store reported as pending, kept until it completes. */
data class DbPendingPurchase(
    val purchaseId: String,
    val productId: String,
    val purchaseToken: String?,
    val signature: String?,
    val payload: String?,
)
