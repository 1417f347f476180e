package app.data2

data class Playlist(
    val id: String,
    val name: String?,
    val server: String,
    val username: String,
    val password: String,
    val code: String?,
    val providerName: String?,
    val providerLogo: String?,
    val daysLeftDirectory: Int?,
    val serverExpirySeconds: Long?,
    val colors: Map<String, String?>?,
    val hosts: List<String>,
) {
    /** The provider's logo under the name the playlist list uses. */
    val logoUrl: String? get() = providerLogo

    /** The count the playlist list shows: [daysLeft]. */
    fun displayCount(): Int? = daysLeft

    /** Days left until [serverExpirySeconds], never below zero; falls back to
     *  [daysLeftDirectory] when no positive expiry is known. */
    val daysLeft: Int?
        get() {
            val expiry = serverExpirySeconds?.takeIf { it > 0 } ?: return daysLeftDirectory
            // Seconds to whole days, truncated: 129_600 s left gives 1.
            val left = ((expiry - System.currentTimeMillis() / 1000) / 86_400L).toInt()
            // An expiry already past gives 0, not a negative count.
            return left.coerceAtLeast(0)
        }
}
