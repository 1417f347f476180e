/*
 * Adapts a java.util.Random to kotlin.random.Random by forwarding every draw to whatever getRandom
 * returns; RandomHolder gives each thread its own Random.
 */
package shuffle

import java.util.Random

/** A kotlin.random.Random whose values all come from the java.util.Random that [getRandom] gives. */
internal abstract class RandomSource : kotlin.random.Random() {
    abstract fun getRandom(): Random

    /**
     * Keeps the top bitCount bits of one int. For example, 8 bits gives ushr 24 and a value in
     * 0..255. The mask is zero when bitCount is 0, so the result is then 0.
     */
    override fun nextBits(bitCount: Int): Int =
        (getRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextInt(): Int = getRandom().nextInt()
    override fun nextInt(until: Int): Int = getRandom().nextInt(until)
    override fun nextLong(): Long = getRandom().nextLong()
    override fun nextBoolean(): Boolean = getRandom().nextBoolean()
    override fun nextDouble(): Double = getRandom().nextDouble()
    override fun nextFloat(): Float = getRandom().nextFloat()
    override fun nextBytes(array: ByteArray): ByteArray = array.also { getRandom().nextBytes(it) }
}

/** One java.util.Random per thread. */
internal class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
