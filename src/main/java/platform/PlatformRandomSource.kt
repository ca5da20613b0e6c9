package platform

import random.PlatformRandom
import random.RandomSource

object PlatformRandomSource {
    /**
     * Returns a new RandomSource backed by java.util.Random.
     */
    fun provide(): RandomSource = PlatformRandom()
}
