package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope

/** The lifecycle-runtime-ktx helpers under the short names R8 gave their file class. */
object S_2 {
    /** The owner's lifecycleScope. */
    @JvmStatic fun e(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope

    /** Runs [block] each time the owner is at least STARTED, cancelling it when it drops below. */
    @JvmStatic suspend fun h(owner: LifecycleOwner, block: suspend CoroutineScope.() -> Unit) =
        owner.repeatOnLifecycle(Lifecycle.State.STARTED, block)
}
