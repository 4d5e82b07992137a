/*
 * Returns its argument unchanged and does nothing that suspends.
 */
package pellevan.saykit.core

internal suspend fun BooleanIdentityCoroutine(
        value: Boolean,
    ): Boolean = value
