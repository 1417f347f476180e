/*
 * Login values the screen copies into empty form fields when non-empty.
 */
package app.login

data class PrefillData(val name: String, val server: String, val username: String, val password: String) {
    override fun toString(): String =
        "Prefill(name=$name, server=$server, username=$username, password=$password)"
}
