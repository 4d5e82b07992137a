/*
 * Holds fullscreen ad loader settings and an optional amazonId.
 */
package pellevan.saykit.core

data class AdFullscreenConfig(
    var loaders: List<AdFullscreenLoaderConfig>? = null,
    val amazonId: String?,
) {
    /**
     * Null when loaders is null; repeated Max ids are kept once, in first-seen order.
     */
    fun getMaxLoaderIds(): List<String>? =
        loaders?.filter { it.mediationType == MediationType.Max }
            ?.map { it.id }?.distinct()
}
