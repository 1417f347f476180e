/*
 * Turns a pair of untyped arguments into a state update, choosing the work by kind. Kind 0 formats
 * a sync progress message and puts it into a HomeViewModel's loading state. Any other kind reads
 * server details from a fragment result Bundle and publishes them as prefill data on a
 * LoginFragment's view model. Each branch casts source and both arguments to the types it expects.
 */
package app.home

import android.app.Application
import android.os.Bundle
import app.login.LoginFragment
import app.login.PrefillData
import app.model.ContentType
import com.cytavex.tv.R

/**
 * The source must be a HomeViewModel for kind 0 and a LoginFragment for any other kind, or the
 * cast inside invoke throws a ClassCastException.
 */
class ActionHandler(
    val kind: Int,
    val source: Any,
) : (Any?, Any?) -> Any? {

    override fun invoke(first: Any?, second: Any?): Any? = when (kind) {
        // Sync progress for one content type, with its item count when above zero.
        0 -> {
            val type = first as ContentType
            val count = second as Int

            val target = source as HomeViewModel
            val current = target._state
            val context = target.getApplication<Application>()
            val label = context.getString(
                when (type) {
                    ContentType.LIVE -> R.string.type_channels
                    ContentType.MOVIE -> R.string.type_movies
                    ContentType.SERIES -> R.string.type_series
                }
            )
            val message = context.getString(R.string.sync_count, label)
            // A count of 12345 gives the message, two spaces and then "12,345", with the grouping
            // separator set by the default locale; a count of zero or less shows the message
            // alone.
            val formatted = if (count > 0) {
                "$message  ${String.format("%,d", count)}"
            } else {
                message
            }
            // Each call replaces the whole state, so the latest progress callback decides what the
            // loading screen shows.
            current.value = LoadingState(formatted)
            Unit
        }
        // Fragment result with server details, handed to the login view model.
        else -> {
            val requestKey = first as String
            val bundle = second as Bundle

            val viewModel = (this.source as LoginFragment).viewModel
            // Any missing key becomes an empty string, so the prefill always has four non-null
            // fields.
            val name = bundle.getString("name") ?: ""
            val server = bundle.getString("server") ?: ""
            val username = bundle.getString("username") ?: ""
            val password = bundle.getString("password") ?: ""

            val fetched = PrefillData(
                name = name,
                server = server,
                username = username,
                password = password
            )
            viewModel.mutablePrefill.value = fetched
            Unit
        }
    }
}
