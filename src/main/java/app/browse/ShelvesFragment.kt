/*
 * Shows the shelves for one content type and starts their first load. onViewCreated builds the
 * list adapter from callbacks on this fragment and the view model. It also renders each UI state
 * into that adapter and a status line while the view is started, and when needed runs a refresh
 * followed by a sections load. The binding exists only between onCreateView and onDestroyView.
 */
package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.R
import app.browse.CategoryScreenState.Loading
import app.browse.databinding.BrowseShelvesBinding
import app.home.ShelfListAdapter
import app.model.ContentItem
import app.model.ContentType
import app.model.Shelf
import app.theme.ThemeColors
import app.util.BackPress
import kotlinx.coroutines.launch

/**
 * Vertical list of content shelves for one [ContentType].
 */
class ShelvesFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so later callbacks must check it.
     */
    private var binding: BrowseShelvesBinding? = null

    private lateinit var shelves: ShelfListAdapter

    /**
     * Scoped to the fragment, so loaded state outlives view recreation.
     */
    val viewModel: CategoryViewModel by viewModels()

    /**
     * Runs on every resume, including the first one after creation.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BrowseShelvesBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Themed.
        view.setBackgroundColor(ThemeColors.background)
        binding!!.title.setTextColor(ThemeColors.text)

        val scope = viewLifecycleOwner.lifecycleScope
        // Clicks go to open and openShelf here, while favourite and progress callbacks come from
        // the view model.
        shelves = ShelfListAdapter(
            scope,
            this::open,
            viewModel::toggleFavourite,
            this::openShelf,
            viewModel::isFavourite,
            viewModel::progressOf,
        )
        binding!!.shelfList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = shelves
        }

        // Collect the UI state along with the view lifecycle.
        scope.launch {
            // Collection stops below STARTED and restarts on return, so a hidden view does not
            // render.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state -> shelves.render(state); showStatus(state) }
            }
        }
        // Back on this screen closes the whole activity.
        BackPress.handle(this) { requireActivity().finish() }

        val vm = viewModel
        // Defaults to LIVE when no type argument is given.
        val type = ContentType.valueOf(arguments?.getString("type") ?: "LIVE")
        // The load is skipped only when the same type is already Loading, for example a recreated
        // LIVE view while LIVE is still loading; any other type or state starts it again.
        if (vm.contentType != type || vm.uiState.value !is Loading) {
            vm.contentType = type
            // Loading is set before launching, so a repeated call for this type sees it and starts
            // nothing.
            vm._uiState.value = Loading
            vm.viewModelScope.launch {
                val refreshed = runCatching { vm.repository.refreshWithStamp(false) }
                // An exception gives null and a failed refresh gives false, and both end in
                // FailedResult with categories left unchanged.
                if (refreshed.getOrNull() != true) {
                    vm._uiState.value = FailedResult()
                    return@launch
                }
                // Both lookups read vm.contentType at the time the refresh finishes.
                vm.categories = vm.repository.getCategories(vm.contentType)
                vm.counts = vm.repository.getCategoryCounts(vm.contentType)
                vm.loadSections()
            }
        }
    }

    /** Empty and failed states show a line of text in place of the shelves. */
    private fun showStatus(state: CategoryScreenState) {
        // Returns quietly once onDestroyView has cleared the binding.
        val title = binding?.title ?: return
        val text = when (state) {
            CategoryScreenState.Empty -> getString(R.string.browse_empty)
            is FailedResult -> getString(R.string.browse_failed)
            else -> null
        }
        title.text = text
        title.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    /** Live channels play at once; other items open their detail screen. */
    fun open(item: ContentItem) {
        ReferenceAdapter(1, this, ShelvesFragment::class.java, "open", "open(Lcom/cytavex/tv/model/ContentItem;)V", 0, 0).invoke(item)
    }

    /** Opens every item of [shelf] as a grid over this screen. */
    fun openShelf(shelf: Shelf) {
        // Tied to the view lifecycle, so leaving the screen cancels the fetch.
        viewLifecycleOwner.lifecycleScope.launch { loadShelf(shelf) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the adapter from the list before the binding reference is dropped.
        binding!!.shelfList.adapter = null
        binding = null
    }
}
