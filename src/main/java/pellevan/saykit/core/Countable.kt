/*
 * Holds an enabled flag, optional count and optional subfields; the secondary constructor always
 * builds an enabled instance.
 */
package pellevan.saykit.core

data class Countable(
    @get:JvmName("enabled") val isEnabled: Boolean,
    val count: Int?,
    val subfields: List<Any>?,
) : Enableable {
    override fun isEnabled() = isEnabled

    constructor(subfields: List<Any>?, count: Int? = null): this(true, count, subfields)
}
