package random

import java.util.Random

/**
 * Holds the one platform Random that PlatformRandom reads on every access.
 */
class ImplStorage {
    private val random = Random()

    fun get(): Random = random
}
