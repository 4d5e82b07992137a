package pellevan.shared.util

/** This value's [toString], e.g. 1.asString is "1". */
val Any.asString: String
    get() = toString()
