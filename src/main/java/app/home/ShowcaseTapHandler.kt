/*
 * Resolves a showcase tap into content and navigates. Live content opens the player, other content
 * opens the detail screen, and a failed or empty fetch opens search prefilled with the query. run
 * suspends, so it must be called from a coroutine.
 */
package app.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.core.AppUtils
import app.detail.DetailFragment
import app.model.ContentType
import app.runner.PlayerLauncher
import app.search.SearchFragment
import com.cytavex.tv.R
import com.cytavex.tv.data.backend.ShowcaseTap

internal class ShowcaseTapHandler(
    private val fragment: Fragment,
    private val query: String,
    private val tap: ShowcaseTap,
) {
    suspend fun run() {
        // runCatching turns any exception from the fetch into null, so a failure takes the search
        // path.
        val content = runCatching {
            AppUtils.fetchContent(fragment.requireContext(), query, tap)
        }.getOrNull()
        // The fragment may have been detached while the fetch was suspended. Stopping here avoids
        // touching its host after that.
        if (!fragment.isAdded) return
        if (content == null) {
            val searchFragment: Fragment = SearchFragment()
            // A blank query opens search with no arguments instead of an empty "query" string.
            if (!query.isBlank()) {
                val bundle = Bundle()
                bundle.putString("query", query)
                searchFragment.arguments = bundle
            }
            AppUtils.hostFragmentManager(fragment).beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.container, searchFragment)
                .addToBackStack("search")
                .commit()
        } else if (content.mediaType == ContentType.LIVE) {
            PlayerLauncher
                .openPlayer(fragment, content)
        } else {
            // The detail screen gets no arguments; the chosen content is placed in shared AppUtils
            // state before the transaction is committed.
            AppUtils.selectedContent = content
            AppUtils.hostFragmentManager(fragment).beginTransaction()
                .setReorderingAllowed(true)
                .add(R.id.container, DetailFragment())
                .addToBackStack("detail")
                .commit()
        }
    }
}
