/*
 * Drives a search screen from typed text: InputWatcher kind 1 listens to the field, SearchModel
 * publishes a SearchState, and render shows it as a poster grid plus one status line. View
 * references live only between onCreateView and onDestroyView, and every use checks or assumes
 * that window. Picking a result goes through openResult: a live channel goes straight to the
 * player, and anything else is stored in AppUtils.selectedItem before a DetailFragment is added
 * over this screen.
 */
package app.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browse.ReferenceAdapter
import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.detail.DetailFragment
import app.home.CardAdapter
import app.runner.PlayerLauncher
import app.login.InputWatcher
import app.model.ContentItem
import app.model.ContentStyle
import app.model.ContentType
import app.util.AppUtils
import app.theme.ThemeColors
import com.cytavex.tv.R
import kotlinx.coroutines.launch

/**
 * Search screen: results appear as the user types (at least 2 characters, InputWatcher kind 1).
 * A "query" argument fills the field and so starts a search.
 */
class SearchFragment : Fragment() {

    /**
     * Scoped to this fragment's own viewModelStore, so the model and its last state outlive a view
     * rebuild but are not shared with other screens.
     */
    val viewModel: SearchModel by ViewModelLazy(SearchModel::class, { viewModelStore }, { defaultViewModelProviderFactory }, { defaultViewModelCreationExtras })
    /**
     * Built on first access, which needs an attached fragment because of requireContext.
     */
    val resumeStore by lazy { ResumeStore.invoke(requireContext()) }

    /**
     * Set in onCreateView and nulled in onDestroyView, so a fragment kept on the back stack holds
     * no views.
     */
    private var input: EditText? = null
    private var status: TextView? = null
    private var results: RecyclerView? = null
    private var cards: CardAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.search, container, false)
        input = view.findViewById(R.id.search_input)
        status = view.findViewById(R.id.search_status)
        results = view.findViewById(R.id.search_results)
        return view
    }

    /**
     * The ReferenceAdapter objects below are cast to function types, an unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ThemeColors.background)
        // A clickable root keeps touches from reaching the screen underneath.
        view.isClickable = true
        // The non-null assertions hold because onCreateView has already filled these fields.
        input!!.setTextColor(ThemeColors.textPrimary)
        input!!.setHintTextColor(ThemeColors.textSecondary)
        status!!.setTextColor(ThemeColors.textSecondary)

        val store = FavoritesStore.invoke(requireContext())
        // Both item callbacks go to openResult, the third asks the favourites store about an item,
        // and the fourth gives its progress. The view's lifecycleScope ties the adapter's work to
        // this view.
        cards = CardAdapter(
            ContentStyle.POSTER,
            viewLifecycleOwner.lifecycleScope,
            ReferenceAdapter(1, this, SearchFragment::class.java, "openResult", "openResult(Lcom/cytavex/tv/model/ContentItem;)V", 0, 12) as (ContentItem) -> Unit,
            ReferenceAdapter(1, this, SearchFragment::class.java, "openResult", "openResult(Lcom/cytavex/tv/model/ContentItem;)V", 0, 13) as (ContentItem) -> Unit,
            ReferenceAdapter(1, store, FavoritesStore::class.java, "isFavorite", "isFavorite(Lcom/cytavex/tv/model/ContentItem;)Z", 0, 18) as (ContentItem) -> Boolean,
            ReferenceAdapter(1, this, SearchFragment::class.java, "progressOf", "progressOf(Lcom/cytavex/tv/model/ContentItem;)F", 0, 14) as (ContentItem) -> Float,
            null,
        )
        // As many columns as cards of the minimum grid width fit, and at least two.
        val columns = (resources.displayMetrics.widthPixels /
            resources.getDimensionPixelSize(R.dimen.grid_card_min_width)).coerceAtLeast(2)
        // For example, 1920 px of width and a 300 px minimum card give 6 columns, while 500 px
        // gives 1, which is raised to 2.
        results!!.layoutManager = GridLayoutManager(requireContext(), columns)
        results!!.adapter = cards

        // The watcher is attached before the preset query is written, so that setText starts a
        // search.
        input!!.addTextChangedListener(InputWatcher(1, this))
        val query = arguments?.getString("query")
        // Only on first creation: a restored screen keeps the text the field saved, and a blank
        // argument is ignored.
        if (savedInstanceState == null && !query.isNullOrBlank()) input!!.setText(query)
        input!!.requestFocus()

        // Collection stops below STARTED and resumes above it. Since state is a StateFlow, the
        // latest value is rendered again on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render(it) }
            }
        }
    }

    /**
     * Returns early when the view is gone, because a late emission may arrive after onDestroyView.
     */
    private fun render(state: SearchState) {
        val text = status ?: return
        when (state) {
            SearchIdle -> {
                cards?.submitList(emptyList())
                text.setText(R.string.search_idle)
                text.visibility = View.VISIBLE
            }
            // The current list is left in place, so old results stay visible while a new search
            // runs.
            SearchLoading -> {
                text.setText(R.string.search_searching)
                text.visibility = View.VISIBLE
            }
            is SearchResults -> {
                cards?.submitList(state.items)
                // The no-results text is always set but only shown when the list is empty.
                text.setText(R.string.search_no_results)
                text.visibility = if (state.items.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter is detached from the list before the references below are dropped.
        results?.adapter = null
        input = null
        status = null
        results = null
        cards = null
    }

    companion object {
        /** Live channels play at once; other results open their detail screen. */
        fun openResult(fragment: SearchFragment, item: ContentItem) {
            // A live channel opens the player with no groups and no series to resume.
            if (item.mediaType == ContentType.LIVE) {
                PlayerLauncher.openPlayer(fragment, item)
            } else {
                // Must run before the transaction, because DetailFragment reads this slot instead
                // of arguments.
                AppUtils.selectedItem = item
                // The detail screen is added over the search and put on the back stack, so Back
                // returns to the results.
                AppUtils.fragmentManager(fragment).beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, DetailFragment())
                    .addToBackStack("detail")
                    .commit()
            }
        }
    }
}
