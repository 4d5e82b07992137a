package pellevan.shared.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/** Current local wall-clock time as ISO 8601 text. */
interface CurrentDateTime {
    /** Local time without offset, e.g. "2024-05-01T12:34:56". */
    val value: String

    /** Local time with its UTC offset, e.g. "2024-05-01T12:34:56+03:00". */
    val valueWithTimezone: String
}

/** [CurrentDateTime] read from the system clock in the default time zone on every access. */
class SystemCurrentDateTime : CurrentDateTime {
    override val value: String
        get() = formatLocal(System.currentTimeMillis(), TimeZone.getDefault())

    override val valueWithTimezone: String
        get() {
            val millis = System.currentTimeMillis()
            val zone = TimeZone.getDefault()
            return formatLocal(millis, zone) + formatOffset(zone.getOffset(millis))
        }

    // SimpleDateFormat is not thread-safe, so each call uses its own instance.
    private fun formatLocal(millis: Long, zone: TimeZone): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = zone }.format(Date(millis))

    // Built by hand because the "XXX" pattern is missing before API 24.
    private fun formatOffset(offsetMillis: Int): String {
        val totalMinutes = abs(offsetMillis) / 60_000
        val sign = if (offsetMillis < 0) '-' else '+'
        return String.format(Locale.US, "%c%02d:%02d", sign, totalMinutes / 60, totalMinutes % 60)
    }
}
