package pellevan.saykit.core

/** What the age API access dialog answers: a ShareStatus, or a StatusItem error. */
data class DialogResult(val result: Any)
