/*
 * Builds the home screen as one vertical RecyclerView that joins the banner, renewal and shelf
 * adapters, and shows each HomeState through render. The binding lives from onCreateView to
 * onDestroyView, and onViewCreated creates the adapters that render later fills. While the view is
 * started, SyncCoroutine work runs in its lifecycle scope. Every resume asks the view model to
 * refresh. open decides where a tapped card leads: straight to the player, or to a detail screen
 * pushed on the back stack.
 */
package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.FractionUtils
import app.data.db.LazyFactory
import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.databinding.HomeBinding
import app.detail.DetailFragment
import app.model.ContentItem
import app.model.ContentType
import app.runner.PlayerLauncher
import app.theme.ThemeColors
import app.util.AppUtils
import com.cytavex.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Home screen: banner carousel, renewal note and content shelves in one list.
 */
class HomeFragment : Fragment() {

    /**
     * Public because loadShelvesSuspend reads the state flow from here; viewModels keeps one
     * instance for this fragment.
     */
    val viewModel: HomeViewModel by viewModels()
    private var binding: HomeBinding? = null
    /**
     * Set in onViewCreated; as these are lateinit, render or any other use before then throws.
     */
    private lateinit var banner: SlideCarouselAdapter
    private lateinit var renewal: RenewalNoteAdapter
    lateinit var shelves: ShelfListAdapter

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, for example back from the player or the detail
        // screen.
        viewModel.refresh()
    }

    /** Routes a tapped card: Live → player; Series with a url → player with its saved parent, if any; else → detail. */
    fun open(item: ContentItem) {
        val mediaType = item.mediaType
        if (mediaType == ContentType.LIVE) {
            PlayerLauncher.openPlayer(this, item)
            return
        }
        if (mediaType == ContentType.SERIES && !item.url.isBlank()) {
            // The saved progress entry of this episode may name the series it belongs to.
            val parentId = ResumeStore.invoke(requireContext())
                .loadProgress()
                .find { progress -> progress.id == item.id && progress.type == ContentType.SERIES }
                ?.parentId?.takeIf { it.isNotBlank() }
            // The parent is a stub carrying only the series id, type and this episode's image; a
            // blank or absent parentId sends no parent.
            val parent = if (parentId != null)
                ContentItem(id = parentId, name = "", url = "", mediaType = ContentType.SERIES, imageUrl = item.imageUrl)
            else null
            PlayerLauncher.openPlayer(this, item, resumeSeries = parent)
            return
        }
        // DetailFragment is created without arguments, so the item travels through
        // AppUtils.selectedItem, which is set before the commit.
        AppUtils.selectedItem = item
        val manager = AppUtils.fragmentManager(this)
        val transaction = manager.beginTransaction()
        transaction.setReorderingAllowed(true)
        // add, not replace, leaves the home view under the detail screen, and the back-stack entry
        // lets Back remove it again.
        transaction.add(R.id.container, DetailFragment(), null)
        transaction.addToBackStack("detail")
        transaction.commit()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        view.setBackgroundColor(ThemeColors.backgroundColor)
        // This relies on onCreateView having set binding; a null binding throws here.
        val views = binding!!
        views.header.setTextColor(ThemeColors.subtitleColor)

        val favourites = FavoritesStore.invoke(requireContext())
        val bannerOwner = viewLifecycleOwner
        val openBanner = this::open
        val toggleFavourite = ItemActionFunction(favourites, 0)
        val isFavourite = ItemActionFunction(favourites, 1)
        val onSlide = SlideActionFunction(this, 0)
        // ItemActionFunction returns Any; kind 1 returns the store's Boolean, so the cast holds
        // when the banner calls it.
        @Suppress("UNCHECKED_CAST")
        banner = SlideCarouselAdapter(bannerOwner, openBanner, toggleFavourite, isFavourite as (ContentItem) -> Boolean, onSlide)

        val onRenewal = SlideActionFunction(this, 1)
        renewal = RenewalNoteAdapter(onRenewal)

        val shelfScope = viewLifecycleOwner.lifecycleScope
        val openItem = this::open
        val model = viewModel
        val progressOf = model::progressOf
        shelves = ShelfListAdapter(shelfScope, openItem, progressOf = progressOf)

        val listBinding = binding!!
        listBinding.recycler.apply {
            val manager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            layoutManager = manager
            // Array order is list order: banner on top, then the renewal note, then the shelves.
            val adapters = arrayOf(banner, renewal, shelves)
            val concat = ConcatAdapter(*adapters)
            adapter = concat
            setHasFixedSize(false)
        }

        // Launch the view's sync work in its lifecycle scope.
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle starts the work each time the view reaches STARTED and cancels it
            // when it falls below, so nothing runs while the screen is stopped.
            val owner = viewLifecycleOwner
            val work = SyncCoroutine(this@HomeFragment, null)
            // SyncCoroutine is a hand-made suspend block (scope) -> Unit.
            @Suppress("UNCHECKED_CAST")
            owner.repeatOnLifecycle(Lifecycle.State.STARTED, work as suspend CoroutineScope.() -> Unit)
        }
        // A click on the status header retries a failed or empty load.
        views.header.setOnClickListener { viewModel.loadHome() }
        FractionUtils.observe(this, LazyFactory(2, this))
    }

    /**
     * Shows [state] (collected by RenderAdapter kind 3): loading, failed and empty pages as text in
     * the header, which a click retries; a ready page in the banner, renewal and shelf adapters.
     */
    fun render(state: HomeState) {
        // A state that arrives after onDestroyView is dropped.
        val views = binding ?: return
        when (state) {
            is LoadingState -> {
                views.header.visibility = View.VISIBLE
                views.header.text = state.message ?: getString(R.string.home_loading)
            }
            is FailedState -> {
                views.header.visibility = View.VISIBLE
                views.header.text = state.message ?: getString(R.string.home_failed)
                // Focus moves to the header so a D-pad user can press it to retry.
                views.header.requestFocus()
            }
            // All three sections are cleared so content from an earlier ready state does not stay
            // on screen under the empty message.
            NoShowcase -> {
                views.header.visibility = View.VISIBLE
                views.header.text = getString(R.string.home_empty)
                banner.slides = emptyList<HomeItem>()
                // Banner and renewal are refreshed wholesale, while shelves go through submitList.
                banner.notifyDataSetChanged()
                renewal.renewal = null
                renewal.notifyDataSetChanged()
                shelves.submitList(emptyList())
                views.header.requestFocus()
            }
            is ReadyState -> {
                views.header.visibility = View.GONE
                banner.slides = state.banner
                banner.notifyDataSetChanged()
                renewal.renewal = state.renewal
                renewal.notifyDataSetChanged()
                shelves.submitList(state.shelves)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding stays set until onDestroyView clears it.
        binding = HomeBinding.inflate(inflater, container)
        val inflated = binding
        return inflated!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter lets the adapters, kept in fields past this point, drop the
        // destroyed RecyclerView.
        binding!!.recycler.adapter = null
        binding = null
    }
}
