/*
 * A failed login outcome: the screen shows the string resource, else the plain message.
 */
package app.login

import androidx.annotation.StringRes

data class FailureResult(@StringRes val messageRes: Int?, val message: String? = null) : LoginResult {
    override fun toString(): String = "Failure(messageRes=$messageRes, message=$message)"
}
