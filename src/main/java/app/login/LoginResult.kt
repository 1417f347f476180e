package app.login

/** State of the login form: idle, a login in flight, logged in, or a FailureResult. */
sealed interface LoginResult

data object Idle : LoginResult

/** [Idle] under the name the field watcher uses. */
typealias IdleResult = Idle

data object Loading : LoginResult

data object Success : LoginResult
