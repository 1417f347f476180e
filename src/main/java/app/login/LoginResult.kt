package app.login

/** State of the login form: idle, a login in flight, logged in, or a FailureResult. */
sealed interface LoginResult

data object Idle : LoginResult

data object Loading : LoginResult

data object Success : LoginResult
