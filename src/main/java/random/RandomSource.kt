package random

import platform.PlatformRandomSource
import java.io.Serializable

abstract class RandomSource {
    /**
     * Returns the next random value.
     */
    abstract fun nextBits(): Int

    /**
     * The companion is itself a RandomSource and delegates to one platform instance fetched when
     * it initialises.
     */
    companion object Default : RandomSource(), Serializable {
        private val instance: RandomSource = PlatformRandomSource.provide()

        /**
         * Returns the next random value from the platform source.
         */
        override fun nextBits(): Int = instance.nextBits()
    }

}
