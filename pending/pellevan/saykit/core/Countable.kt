package pellevan.saykit.core

data class Countable(
    override val isEnabled: Boolean,
    val count: Int?,
    val subfields: List<Any>?,
) : Enableable {
    /**
     * Entries built this way are always enabled; count defaults to null.
     */
    constructor(subfields: List<Any>?, count: Int? = null): this(true, count, subfields)
}
