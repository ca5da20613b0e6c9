package regex

/**
 * Returns [radix] when it lies in 2..36, and throws IllegalArgumentException otherwise.
 */
fun checkRadix(radix: Int): Int {
    if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
        throw IllegalArgumentException(
            "radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}"
        )
    }
    return radix
}

/**
 * The value of [char] as a digit in [radix], or -1 when it is no digit there.
 */
fun digitOf(char: Char, radix: Int): Int = Character.digit(char.code, radix)

/**
 * Throws IllegalArgumentException when this limit is negative.
 */
fun Int.requireNonNegative() {
    require(this >= 0) { "Limit must be non-negative, but was $this" }
}
