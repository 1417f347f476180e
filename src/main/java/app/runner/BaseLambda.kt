package app.runner

import R2.r_2

/**
 * All superclass arguments are fixed to zero or null.
 */
abstract class BaseLambda protected constructor() : kotlin.jvm.internal.i_2(
    0, null, null, null, 0,
), r_2 {
    companion object {
        /**
         * Always 0.
         */
        @JvmField
        val DEFAULT_VALUE: Int = 0
    }
}
