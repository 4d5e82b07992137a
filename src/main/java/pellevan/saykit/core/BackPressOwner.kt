package pellevan.saykit.core

/** A screen a back press closes (BackPressHandler). */
interface BackPressOwner {
    val state: BackPressState

    fun close()
}

/** A closable screen's state: its log and tag, and whether the user closed it. */
class BackPressState(@JvmField val logger: Logger, @JvmField val tag: String) {
    @JvmField
    var closed = false
}
