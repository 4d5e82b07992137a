package pellevan.saykit.core

/** The server's reply: {"versions": [...]}. */
class ConfigVersionsResponse {
    private val versions: List<String>? = null

    fun versions() = versions.orEmpty()
}
