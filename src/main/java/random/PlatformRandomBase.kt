package random

import java.util.Random

/**
 * A RandomSource whose values come from the platform [random].
 */
abstract class PlatformRandomBase : RandomSource() {
    abstract val random: Random

    override fun nextBits(): Int = random.nextInt()
}
