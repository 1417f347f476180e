/*
 * Failed home load; a null message makes render show default text.
 */
package app.home

data class FailedState(val message: String? = null) : HomeState {

    override fun toString(): String = "Failed(message=" + message + ")"

}
