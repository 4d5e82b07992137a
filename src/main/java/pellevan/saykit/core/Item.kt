/*
 * Pairs a type name and a Duration with a JSON string payload.
 */
package pellevan.saykit.core

import kotlin.time.Duration

internal data class Item(
    val type: String,
    val time: Duration,
    val json: String,
)
