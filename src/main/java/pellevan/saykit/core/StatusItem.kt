package pellevan.saykit.core

/** An error the age API can answer with: its name, code, whether a retry may help, and a message. */
data class StatusItem(val label: String, val code: Int, val hasRetry: Boolean, val message: String?)
