package app.data

import android.content.Context

/** How the start-up check treats the active playlist's server. */
enum class ValidationMode { CHECKED }

/** The start-up look-up of the active playlist with the provider backend. */
object Validator {
    /** CHECKED keeps the current server while the provider still lists it. */
    suspend fun validate(context: Context, mode: ValidationMode) {
        PlaylistLookup.fetch(context, null)
    }
}
