/*
 * Shows favourite shelves in a vertical list, backed by FavouritesViewModel. onCreateView inflates
 * the binding. onViewCreated applies theme colours, builds the ShelfListAdapter with open and
 * unfavourite callbacks, and starts lifecycle-bound collection of favourites. Each onStart asks
 * the view model to refresh. onDestroyView detaches the adapter and drops the binding, so binding
 * is non-null only between these calls.
 */
package app.shelves

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.actions.FragmentCallback
import app.bindings.FavouritesBinding
import app.common.FractionUtils
import app.data2.FunctionDispatcher
import app.browse.ReferenceAdapter
import app.home.ShelfListAdapter
import app.model.ContentItem
import app.theme.ThemeColors
import kotlinx.coroutines.launch

class ShelvesFragment : Fragment() {

    val viewModel: FavouritesViewModel by viewModels()
    /**
     * This is non-null only from onCreateView to onDestroyView, so the !! uses outside that window
     * throw.
     */
    var binding: FavouritesBinding? = null
    lateinit var shelves: ShelfListAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FavouritesBinding.inflate(inflater, container)
        return binding!!.frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ThemeColors.background)
        binding!!.detail.setTextColor(ThemeColors.textSecondary)

        // shelves is lateinit and assigned here, so reading it before onViewCreated throws.
        shelves = ShelfListAdapter(
            scope = viewLifecycleOwner.lifecycleScope,
            this::open,
            viewModel::unfavourite,
            {},
            @Suppress("UNCHECKED_CAST") (FunctionDispatcher(7) as (ContentItem) -> Boolean),
            progressOf = viewModel::progressOf,
        )

        binding!!.content.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = shelves
        }

        // Launching in the view lifecycle scope ties the collection to the view, so it ends when
        // the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            LoadFavouritesCoroutine(this@ShelvesFragment).run()
        }
        FractionUtils.observe(this, FragmentCallback(3, this))
    }

    override fun onStart() {
        super.onStart()
        // Because this runs on every start, returning to the screen reloads the favourites.
        viewModel.refresh()
    }

    /** Live channels play at once; other items open their detail screen. */
    fun open(item: ContentItem) {
        ReferenceAdapter(1, this, ShelvesFragment::class.java, "open", "open(Lcom/cytavex/tv/model/ContentItem;)V", 0, 17).invoke(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter field outlives the view, so the RecyclerView is detached from it before the
        // binding is dropped.
        binding!!.content.adapter = null
        binding = null
    }

}
