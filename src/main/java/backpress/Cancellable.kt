package backpress

/** Something that can be cancelled, such as a callback's registration in a dispatcher. */
fun interface Cancellable {
    fun cancel()
}
