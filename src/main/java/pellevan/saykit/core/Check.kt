/*
 * Pairs a DNS source with an ad-block flag and typed details.
 */
package pellevan.saykit.core

data class Check<out T : Any>(
    val type: DnsSource,
    val isAdBlock: Boolean,
    val details: T,
)
