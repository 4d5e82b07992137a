package pellevan.shared.util

/** The empty string, for use where a named constant reads better than "". */
const val emptyString: String = ""

/** This string trimmed, or null if it is null or blank. */
val String?.trimOrNullIfBlank: String?
    get() = this?.trim()?.takeIf { it.isNotEmpty() }

/** This string, or [emptyString] if it is null. */
val String?.orEmpty: String
    get() = this ?: emptyString

/** True if [text] is null or has no characters. */
fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
