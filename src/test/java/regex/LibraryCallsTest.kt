/*
 * Pins down behaviour the app relies on: Kotlin Regex.split, the parseLong extension,
 * RandomSource.Default and BooleanSupplierAdapter.
 */
package regex

import app.ads.BooleanSupplierAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import random.RandomSource

class LibraryCallsTest {
    @Test
    fun splitKeepsTheRestAfterTheLimitAndRefusesANegativeLimit() {
        // A limit of 2 gives at most two parts, with the rest left unsplit. A trailing separator
        // leaves an empty last part, and a negative limit throws.
        assertEquals(listOf("a", "b,c"), Regex(",").split("a,b,c", 2))
        assertEquals(listOf("a", "b", "c"), Regex(",").split("a,b,c"))
        assertEquals(listOf("a,b"), Regex(",").split("a,b", 1))
        assertEquals(listOf("ab"), Regex(",").split("ab"))
        assertEquals(listOf("a", ""), Regex(",").split("a,"))
        assertThrows(IllegalArgumentException::class.java) { Regex(",").split("a,b", -1) }
    }

    @Test
    fun parseLongTakesTheWholeLongRangeOnly() {
        // Gives null for values out of range or not valid in the radix (2 in base 2). Only a radix
        // outside 2..36 throws.
        assertEquals(-42L, "-42".parseLong())
        assertEquals(7L, "+7".parseLong())
        assertEquals(255L, "ff".parseLong(16))
        assertEquals(Long.MIN_VALUE, "-9223372036854775808".parseLong())
        assertEquals(Long.MAX_VALUE, "9223372036854775807".parseLong())
        for (bad in listOf("9223372036854775808", "-9223372036854775809", "-", "+", "", "12a", "*1"))
            assertNull(bad, bad.parseLong())
        assertNull("2".parseLong(2))
        assertThrows(IllegalArgumentException::class.java) { "1".parseLong(37) }
        assertThrows(IllegalArgumentException::class.java) { "1".parseLong(1) }
    }

    @Test
    fun randomSourceDrawsFromThePlatform() {
        // Twenty draws that are not all equal rule out a constant.
        assertTrue((1..20).map { RandomSource.Default.nextBits() }.toSet().size > 1)
    }

    @Test
    fun booleanSupplierAdapterWrapsAFunction() {
        val yes = { true }
        assertTrue(BooleanSupplierAdapter(yes).asBoolean)
        // Equality and hash code follow the wrapped function, and a non-Boolean result throws
        // ClassCastException.
        assertEquals(BooleanSupplierAdapter(yes), BooleanSupplierAdapter(yes))
        assertEquals(BooleanSupplierAdapter(yes).hashCode(), yes.hashCode())
        assertNotEquals(BooleanSupplierAdapter(yes), BooleanSupplierAdapter { true })
        assertThrows(ClassCastException::class.java) { BooleanSupplierAdapter { "yes" }.asBoolean }
    }
}
