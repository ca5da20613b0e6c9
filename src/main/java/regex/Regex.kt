package regex

import java.io.Serializable
import java.util.regex.Pattern

public class Regex public constructor(private val nativePattern: Pattern) : Serializable {

    public constructor(pattern: String) : this(Pattern.compile(pattern))

    /**
     * Splits the specified [input] CharSequence to a list of strings,
     * using the instance of this [Regex] to find the boundaries.
     *
     * @param limit Non-negative value specifying the maximum number of substrings to return.
     * Zero by default means no limit is set.
     */
    public fun split(input: CharSequence, limit: Int = 0): List<String> {
        limit.requireNonNegative()
        val matcher = nativePattern.matcher(input)
        // With limit 1 or no match, the whole input is returned as the only element.
        if (limit == 1 || !matcher.find()) return listOf(input.toString())

        val result = ArrayList<String>(if (limit > 0) limit.coerceAtMost(10) else 10)
        var lastStart = 0

        do {
            result.add(input.subSequence(lastStart, matcher.start()).toString())
            lastStart = matcher.end()
            // Stops one short of the limit so the last element keeps the unsplit rest: "a,b,c"
            // split on "," with limit 2 gives ["a", "b,c"].
            if (limit > 0 && result.size == (limit - 1)) break
        } while (matcher.find())

        // The tail after the last match is always added, even when empty: "a," gives ["a", ""].
        result.add(input.subSequence(lastStart, input.length).toString())
        return result
    }

    override fun toString(): String = nativePattern.toString()

    public companion object
}
