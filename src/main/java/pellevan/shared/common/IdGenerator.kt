package pellevan.shared.common

import kotlin.random.Random

/** Generates random alphanumeric ids, such as session ids. */
class IdGenerator {
    /** Returns a new random id of exactly [length] characters from [A-Za-z0-9]. */
    fun generate(length: Int): String {
        require(length >= 0) { "length must not be negative: $length" }
        return buildString(length) {
            repeat(length) { append(ALPHABET[Random.nextInt(ALPHABET.length)]) }
        }
    }

    private companion object {
        const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
