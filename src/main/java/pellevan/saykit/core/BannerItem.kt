/*
 * Data holder that wraps a single AdPayload as a banner entry.
 */
package pellevan.saykit.core

internal data class BannerItem(
    val ad: AdPayload,
)
