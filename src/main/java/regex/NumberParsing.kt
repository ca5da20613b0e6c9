/*
 * Parses a string as a signed Long in a given radix, returning null instead of throwing for empty
 * or sign-only input, invalid digits and overflow.
 */
package regex

public fun String.parseLong(): Long? {
    return parseLong(10)
}

public fun String.parseLong(radix: Int): Long? {
    checkRadix(radix)

    val length = length
    if (length == 0) return null

    val start: Int
    val isNegative: Boolean
    val limit: Long

    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        start = 1

        if (firstChar == '-') {
            isNegative = true
            limit = Long.MIN_VALUE
        } else if (firstChar == '+') {
            isNegative = false
            limit = -Long.MAX_VALUE
        } else {
            return null
        }
    } else {
        start = 0
        isNegative = false
        limit = -Long.MAX_VALUE
    }

    // Digits are accumulated as a negative number because Long.MIN_VALUE has no positive
    // counterpart, so "-9223372036854775808" fits only this way.
    var result = 0L
    var index = start
    while (index < length) {
        val digit = digitOf(this[index], radix)
        if (digit < 0) return null
        // This check comes before the multiplication so that result * radix cannot wrap.
        if (result < limit / radix) return null
        result *= radix
        if (result < limit + digit) return null
        result -= digit
        index++
    }
    return if (isNegative) result else -result
}
