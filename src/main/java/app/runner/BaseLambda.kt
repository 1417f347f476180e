/*
 * Abstract base for a zero-argument function reference, built with arity 0 and a null owner, name
 * and signature, plus a zero constant.
 */
package app.runner

abstract class BaseLambda protected constructor() : kotlin.jvm.internal.FunctionReferenceImpl(
    0, null, null, null, 0,
), Function0<Any?> {
    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0
    }
}
