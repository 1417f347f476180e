/*
 * Loading home state; render shows the message or default loading text.
 */
package app.home

data class LoadingState(val message: String?) : HomeState {

    override fun toString(): String = "Loading(message=" + message + ")"

}
