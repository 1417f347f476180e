package app.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.S_2
import androidx.recyclerview.widget.LinearLayoutManager
import app.common.FractionUtils
import app.data.db.LazyFactory
import app.data2.FavoritesStore
import app.data2.ResumeStore
import app.databinding.HomeBinding
import app.detail.DetailFragment
import app.model.ContentItem
import app.model.ContentType
import app.player.PlayerLauncher
import app.theme.ThemeColors
import app.util.AppUtils
import com.cytavex.tv.R
import kotlinx.coroutines.launch

/**
 * Home screen: banner carousel, renewal note and content shelves in one list.
 */
class HomeFragment : Q.u_2() {

    val viewModel: HomeViewModel by viewModels()
    private var binding: HomeBinding? = null
    private lateinit var banner: SlideCarouselAdapter
    private lateinit var renewal: RenewalNoteAdapter
    private lateinit var shelves: ShelfListAdapter

    /**
     * Every call asks the view model to reload the home data.
     */
    override fun D() {
        N = true
        viewModel.refresh()
    }

    /** Routes a tapped card: Live → player; Series with a url → player with its saved parent, if any; else → detail. */
    fun open(item: ContentItem) {
        val mediaType = item.mediaType
        // Live items go straight to the player with no parent.
        if (mediaType == ContentType.LIVE) {
            PlayerLauncher.play(this, item, null)
            return
        }
        // Series items with a blank url fall through to the detail screen.
        if (mediaType == ContentType.SERIES && !item.url.isBlank()) {
            // The saved progress entry of this episode may name the series it belongs to.
            val parentId = ResumeStore.keyMapper.getInstance(L())
                .loadProgress()
                .find { progress -> progress.id == item.id && progress.type == ContentType.SERIES }
                ?.parentId?.takeIf { it.isNotBlank() }
            // The parent stub carries only the id, the series type and the episode's image. Its
            // name and url stay empty.
            val parent = if (parentId != null)
                ContentItem(id = parentId, name = "", url = "", mediaType = ContentType.SERIES, imageUrl = item.imageUrl)
            else null
            PlayerLauncher.play(this, item, parent)
            return
        }
        // The item is stored before DetailFragment is added, because the fragment gets no
        // arguments here.
        AppUtils.selectedItem = item
        val manager = AppUtils.fragmentManager(this)
        val transaction = Q.a_2(manager)
        transaction.p = true
        transaction.h(R.id.mainBrowseFragment, DetailFragment(), null, 1)
        transaction.c("detail")
        transaction.f()
    }

    override fun H(view: View, bundle: Bundle?) {
        view.setBackgroundColor(ThemeColors.backgroundColor)
        // This relies on y having set binding; a null binding throws here.
        val views = binding!!
        views.header.setTextColor(ThemeColors.subtitleColor)

        val favourites = FavoritesStore.keyMapper.of(L())
        val bannerScope = S_2.e(o())
        val openBanner = this::open
        // Both functions share one store. Kind 0 toggles and kind 1 queries.
        val toggleFavourite = ItemActionFunction(favourites, 0)
        val isFavourite = ItemActionFunction(favourites, 1)
        val onSlide = SlideActionFunction(this, 0)
        banner = SlideCarouselAdapter(bannerScope, openBanner, toggleFavourite, isFavourite, onSlide)

        val onRenewal = SlideActionFunction(this, 1)
        renewal = RenewalNoteAdapter(onRenewal)

        val shelfScope = S_2.e(o())
        val openShelf = this::open
        val model = viewModel
        val progressOf = model::progressOf
        // Shelves get no favourite hooks, only open routing and progress.
        shelves = ShelfListAdapter(shelfScope, openShelf, null, null, progressOf)

        val listBinding = binding!!
        listBinding.recycler.apply {
            L()
            val manager = LinearLayoutManager(1)
            layoutManager = manager
            val adapters = arrayOf(banner, renewal, shelves)
            val concat = i1.g_2(*adapters)
            adapter = concat
            setHasFixedSize(false)
        }

        // Launch the view's sync work in its lifecycle scope.
        S_2.e(o()).launch {
            val owner = o()
            val work = SyncCoroutine(this@HomeFragment, null)
            S_2.h(owner, work)
        }
        FractionUtils.observe(this, LazyFactory(4, this))
    }

    override fun y(inflater: LayoutInflater, container: ViewGroup?): View {
        // binding stays set until z clears it.
        binding = HomeBinding.inflate(inflater, container)
        val inflated = binding
        return inflated!!.root
    }

    override fun z() {
        N = true
        // The adapters are fragment fields that outlive the view. Detaching them keeps them from
        // holding the destroyed list.
        binding!!.recycler.adapter = null
        binding = null
    }
}
