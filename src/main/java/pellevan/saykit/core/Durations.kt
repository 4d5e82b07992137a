@file:JvmName("Durations")

package pellevan.saykit.core

import kotlin.time.Duration
import pellevan.shared.platform.CurrentDuration

/**
 * Duration for Java files: Java sees a Duration as a raw long where Kotlin returns one, and as the
 * boxed Duration where a value may be null. These convert between the two and do the arithmetic.
 */
@JvmName("box")
fun box(value: Duration): Duration? = value

@JvmName("unbox")
fun unbox(value: Duration?): Duration = value!!

@JvmName("inWholeSeconds")
fun inWholeSeconds(value: Duration): Long = value.inWholeSeconds

@JvmName("inWholeMilliseconds")
fun inWholeMilliseconds(value: Duration): Long = value.inWholeMilliseconds

@JvmName("plus")
fun plus(value: Duration, other: Duration): Duration = value + other

@JvmName("value")
fun valueOf(current: CurrentDuration): Duration = current.value
