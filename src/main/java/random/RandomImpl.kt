/*
 * Reads random through ImplStorage.get() on every access and does not cache it.
 */
package random

import java.util.Random

class PlatformRandom : PlatformRandomBase() {
    private val storage = ImplStorage()
    override val random: Random get() = storage.get()
}
