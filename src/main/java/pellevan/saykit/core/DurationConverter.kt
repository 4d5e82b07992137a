package pellevan.saykit.core

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/** Room type converter of the billing database: a Duration to whole milliseconds and back. */
object DurationConverter {
    @JvmStatic
    @JvmName("fromMillis")
    fun fromMillis(value: Long?): Duration? = value?.milliseconds

    @JvmStatic
    @JvmName("toMillis")
    fun toMillis(value: Duration?): Long? = value?.inWholeMilliseconds
}
