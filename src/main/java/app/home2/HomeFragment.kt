/*
 * Hosts the home screen: a header with the provider's logo and name, search and settings buttons,
 * and five section entries. Selecting an entry swaps the child fragment in R.id.host. onCreateView
 * stores the binding, onViewCreated styles and wires the views and shows a section, and
 * onDestroyView drops the binding. The section field outlives the view and is also written to the
 * saved state, so it can be shown again.
 */
package app.home2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.browse.ShelvesFragment
import app.data2.PlaylistStore
import app.home2.databinding.HomeFragmentBinding
import app.home2.databinding.SectionItemBinding
import app.image.ArtworkLoader
import app.settings.PlaylistItemClickListener
import app.theme.ThemeColors
import app.web.AppUtils
import com.cytavex.tv.R
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class HomeFragment : Fragment() {
    /**
     * Section shown now, or null before the first showSection; showSection compares against it to
     * skip redundant work, which is why onViewCreated resets it.
     */
    private var section: HomeSection? = null
    /**
     * Set only between onCreateView and onDestroyView; every binding!! in this class relies on
     * that window.
     */
    private var binding: HomeFragmentBinding? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext().applicationContext
        // Creates the shared artwork client lazily; the second null check under the lock keeps two
        // callers from both building one.
        if (ArtworkLoader.client == null) {
            synchronized(ArtworkLoader) {
                if (ArtworkLoader.client == null) {
                    ArtworkLoader.client = OkHttpClient.Builder().apply {
                        // 64L * 1024L * 1024L = 67,108,864 bytes (64 MiB) of disk cache in the
                        // artwork folder of the app's cache directory.
                        cache(Cache(File(context.cacheDir, "artwork"), 64L * 1024L * 1024L))
                        connectTimeout(8L, TimeUnit.SECONDS)
                        readTimeout(15L, TimeUnit.SECONDS)
                    }.build()
                }
            }
        }
        view.setBackgroundColor(ThemeColors.screenBackground)
        binding!!.header.setBackgroundColor(ThemeColors.panelBackground)
        binding!!.title.setTextColor(ThemeColors.primaryText)
        binding!!.searchButton.setColorFilter(ThemeColors.mutedColor)
        binding!!.searchButton.setOnClickListener(NavigationClickListener(0, this))
        binding!!.settingsButton.setColorFilter(ThemeColors.primaryText)
        binding!!.settingsButton.setOnClickListener(NavigationClickListener(1, this))
        // The logo is loaded only when non-blank, with the view's lifecycle scope rather than the
        // fragment's.
        val logo = PlaylistStore(requireContext()).getProviderLogo()
        if (!logo.isNullOrBlank()) {
            AppUtils.loadImage(binding!!.providerLogo, logo, viewLifecycleOwner.lifecycleScope)
        }
        val providerName = PlaylistStore(requireContext()).getProviderName()
        // Null or blank names hide the label; orEmpty turns null into empty text.
        binding!!.providerName.visibility =
            if (providerName.isNullOrBlank()) View.GONE
            else View.VISIBLE
        binding!!.providerName.text = providerName.orEmpty()
        binding!!.providerName.setTextColor(ThemeColors.mutedColor)
        // Each entry pairs a section with a binding of its included layout; this same list goes to
        // the click listeners and to showSection, which retints every entry in it.
        val sections: List<Pair<HomeSection, SectionItemBinding>> = listOf(
            HomeSection.HOME to SectionItemBinding.bind(binding!!.homeItem.root),
            HomeSection.LIVE to SectionItemBinding.bind(binding!!.liveItem.root),
            HomeSection.MOVIES to SectionItemBinding.bind(binding!!.moviesItem.root),
            HomeSection.SERIES to SectionItemBinding.bind(binding!!.seriesItem.root),
            HomeSection.FAVORITES to SectionItemBinding.bind(binding!!.favoritesItem.root)
        )
        sections.forEach { (section, itemBinding) ->
            itemBinding.title.setText(section.titleRes)
            itemBinding.icon.setImageResource(section.iconRes)
            itemBinding.root.setOnClickListener(PlaylistItemClickListener(this, section, sections, 1))
            itemBinding.root.onFocusChangeListener = SectionFocusListener(itemBinding, this, section)
        }
        // Restores the section written by onSaveInstanceState, otherwise HOME. valueOf throws on a
        // name that is not a HomeSection.
        // In between, the section this instance showed before its view was recreated is kept;
        // section is cleared first so the new views get their tint and title.
        val shown = section
        section = null
        showSection(savedInstanceState?.getString("section")?.let(HomeSection::valueOf) ?: shown ?: HomeSection.HOME, sections)
    }

    /**
     * Writes nothing while no section is shown; the key matches the one read in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        section?.let { outState.putString("section", it.name) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflated = HomeFragmentBinding.inflate(inflater, container, false)
        // Stored before returning so that onViewCreated, which runs next, finds it set.
        binding = inflated
        return inflated.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so the views are not held while the fragment lives on without them,
        // such as on the back stack.
        binding = null
    }

    /** The activity's manager of the screens' container 2131362177, over which search and settings open. */
    fun fragmentManagerOf(): FragmentManager = app.util.AppUtils.fragmentManager(this)

    /** Whether [target] is the section shown now (its entry keeps the accent tint). */
    fun isShown(target: HomeSection): Boolean = section == target

    fun showSection(target: HomeSection, sections: List<Pair<HomeSection, SectionItemBinding>>) {
        // Showing the section that is already shown does nothing, so repeated clicks neither
        // retint nor recreate the child fragment; calls must come while binding is set.
        if (section != target) {
            section = target
            sections.forEach { (itemSection, itemBinding) ->
                val tint = if (itemSection == section) {
                    ThemeColors.accentColor
                } else {
                    ThemeColors.mutedColor
                }
                itemBinding.title.setTextColor(tint)
                itemBinding.icon.setColorFilter(tint)
            }
            binding!!.title.setText(target.titleRes)
            val transaction = childFragmentManager.beginTransaction()
            transaction.setReorderingAllowed(true)
            transaction.replace(
                R.id.host, when (target) {
                    HomeSection.HOME -> app.home.HomeFragment()
                    HomeSection.LIVE -> ShelvesFragment().apply {
                        arguments = bundleOf(Pair("type", "LIVE"))
                    }

                    HomeSection.MOVIES -> ShelvesFragment().apply {
                        arguments = bundleOf(Pair("type", "MOVIE"))
                    }

                    HomeSection.SERIES -> ShelvesFragment().apply {
                        arguments = bundleOf(Pair("type", "SERIES"))
                    }

                    HomeSection.FAVORITES -> app.shelves.ShelvesFragment()
                }
            )
            // commit is asynchronous, so the new child appears once pending transactions run; it
            // throws if called after the fragment's state was saved.
            transaction.commit()
        }
    }
}
