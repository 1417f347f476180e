package shuffle

import java.util.Random

/**
 * Uses [RandomHolder] as a delegate for computing random values.
 */
internal class FallbackThreadLocalRandom : RandomSource() {
    private val randomHolder = RandomHolder()

    /**
     * Delegates every call to randomHolder; no Random is cached here.
     */
    override fun getRandom(): Random = randomHolder.get()
}
