/*
 * Credentials received through pairing; only the password may be null.
 */
package pairing

data class PairedCredentials(
    val name: String,
    val username: String,
    val password: String?,
    val server: String,
)
