package app.browse

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

/**
 * Renders each collected screen state into [target]; [kind] selects the screen: 2 the favourites
 * screen, 3 the home page, any other kind the login form.
 */
class RenderAdapter(private val kind: Int, private val target: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            2 -> {
                val fragment = target as app.shelves.ShelvesFragment
                val binding = fragment.binding ?: return
                // The empty text shows only once the favourites are known to be empty; while
                // loading the list keeps what it shows.
                binding.detail.visibility = if (value is CategoryScreenState.Empty) View.VISIBLE else View.GONE
                when (value) {
                    is CategoryScreenState.Success -> fragment.shelves.submitList(value.shelves)
                    is CategoryScreenState.Empty -> fragment.shelves.submitList(emptyList())
                    else -> Unit
                }
            }
            3 -> (target as app.home.HomeFragment).render(value as app.home.HomeState)
            else -> (target as app.login.LoginFragment).render(value as app.login.LoginResult)
        }
    }
}
