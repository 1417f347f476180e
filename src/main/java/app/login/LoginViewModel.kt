/*
 * Runs a login through the repository and publishes the outcome as a state flow that starts at
 * Idle. A blank server or username fails at once with a missing-fields message. Otherwise the
 * state moves to Loading and then to Success, or to a failure mapped from the repository's error
 * reason. The prefill flow starts as null.
 */
package app.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.data.LoginError
import app.data.LoginResponse
import app.data.LoginRepository
import com.cytavex.tv.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    internal val repository = LoginRepository(app)
    internal val mutableResult: MutableStateFlow<LoginResult> = MutableStateFlow(Idle)
    val result: StateFlow<LoginResult> = mutableResult.asStateFlow()
    val mutablePrefill: MutableStateFlow<PrefillData?> = MutableStateFlow(null)
    val prefill: StateFlow<PrefillData?> = mutablePrefill.asStateFlow()

    fun login(name: String, server: String, username: String, password: String) {
        // Ignore repeated submits while a login is in flight
        if (mutableResult.value !is Loading) {
            // Name and password may be blank, since only server and username are checked. For
            // example, a server of " " gives login_missing_fields without a repository call.
            if (server.isNotBlank() && username.isNotBlank()) {
                // Loading is set before the coroutine is launched, so a second submit that arrives
                // before the coroutine runs is already turned away by the check above.
                mutableResult.value = Loading
                viewModelScope.launch {
                    // Each of the four error reasons maps to its own string; with no else branch,
                    // a new LoginError value needs a mapping here.
                    mutableResult.value = when (val response = repository.login(name, server, username, password)) {
                        is LoginResponse.Success -> Success
                        is LoginResponse.Failure -> when (response.reason) {
                            LoginError.AuthRejected -> FailureResult(R.string.login_auth_rejected)
                            LoginError.Unreachable -> FailureResult(R.string.login_unreachable)
                            LoginError.Timeout -> FailureResult(R.string.login_timeout)
                            LoginError.TlsError -> FailureResult(R.string.login_tls_error)
                        }
                    }
                }
            } else {
                mutableResult.value = FailureResult(R.string.login_missing_fields)
            }
        }
    }
}
