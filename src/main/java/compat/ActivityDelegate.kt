package compat

/** An activity's delegate that handles a back invocation itself (e.g. closing its action mode). */
fun interface ActivityDelegate {
    fun handleBackInvoked()
}
