/*
 * Shows the item stored in AppUtils.selectedItem. onCreateView looks up each view into a binding.
 * onViewCreated fills the static fields, wires the buttons through DetailActionClickListener and
 * starts a detail request. The request writes into the view model's mutableState, and a collector
 * turns each state into an episode-list update and a render call; season tabs write to the same
 * state through SeasonClickListener. Binding and item exist only from view creation to
 * onDestroyView, so the button and icon helpers must run inside that window.
 */
package app.detail

import android.os.Bundle
import app.R
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.data2.FavoritesStore
import app.data2.PlaylistStore
import app.data2.ResumeStore
import databinding.DetailBinding
import app.model.ContentItem
import app.model.ContentType
import navigation.AppUtils
import app.player2.PlayerGroup
import app.runner.PlayerLauncher
import app.theme.ThemeColors
import app.web.AppUtils.Companion.loadImage
import app.web.AppUtils.Companion.loadWideImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Detail screen for the [ContentItem] selected in [AppUtils]: poster,
 * metadata and action buttons, plus the episode list of the selected
 * season for SERIES items.
 */
class DetailFragment : Fragment() {

    /**
     * Non-null only from onCreateView to onDestroyView; every binding!! relies on that window.
     */
    private var binding: DetailBinding? = null
    /**
     * Set in onViewCreated; onResume reads it safely only because it follows view creation.
     */
    lateinit var item: ContentItem
    /**
     * Both stores are created on first access, which needs the fragment attached because
     * requireContext throws otherwise.
     */
    val resumeStore by lazy { ResumeStore.invoke(requireContext()) }
    val favoritesStore by lazy { FavoritesStore.invoke(requireContext()) }
    /**
     * Scoped to the fragment through viewModels(), so loaded state outlives a view rebuilt by
     * showItem.
     */
    val viewModel: DetailViewModel by viewModels()
    private lateinit var episodes: ContentAdapter

    override fun onResume() {
        super.onResume()
        // Refreshes the resume-dependent buttons and the favorite tint each time the screen
        // returns to the foreground.
        updateActionButtons()
        updateFavoriteIcon()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fails fast with this message when no item was selected; showItem stores the new item
        // here before the view is rebuilt.
        item = requireNotNull(AppUtils.selectedItem) { "DetailFragment opened with no item" }

        view.setBackgroundColor(ThemeColors.backgroundColor)

        // Keep clicks from falling through to the views behind this screen.
        view.isClickable = true

        // ---------- Static fields ----------
        binding!!.title.text = item.name
        binding!!.title.setTextColor(ThemeColors.primaryColor)

        binding!!.subtitle.setTextColor(ThemeColors.secondaryColor)
        binding!!.metaText.setTextColor(ThemeColors.secondaryColor)
        binding!!.resumeButton.setTextColor(ThemeColors.accentColor)
        binding!!.backButton.setColorFilter(ThemeColors.primaryColor)

        binding!!.backButton.setOnClickListener(DetailActionClickListener(this, 0))

        // Backdrop and poster both use the item's image URL.
        val scope = viewLifecycleOwner.lifecycleScope
        // render loads over this backdrop once details supply a non-blank backdropUrl.
        binding!!.backdropImage.loadWideImage(item.imageUrl.orEmpty(), scope)
        binding!!.posterImage.loadImage(item.imageUrl, scope)

        // ---------- Favorite button ----------
        binding!!.favoriteButton.setColorFilter(ThemeColors.primaryColor)
        // Sets the accent tint at once when the item is already a favorite, replacing the plain
        // tint above.
        updateFavoriteIcon()
        binding!!.favoriteButton.setOnClickListener(DetailActionClickListener(this, 1))

        // ---------- More button (restart from the beginning) ----------
        binding!!.moreButton.setColorFilter(ThemeColors.primaryColor)
        // Action 2 clears the saved position and then plays the item.
        binding!!.moreButton.setOnClickListener(DetailActionClickListener(this, 2))

        // ---------- Episode list (right column) ----------
        episodes = ContentAdapter(
            lifecycleScope = scope,
            onItemClick = ::play,
        )
        val views = binding!!
        val lm = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            /* reverseLayout = */ false,
        )
        views.episodeList.layoutManager = lm
        binding!!.episodeList.adapter = episodes
        // Sets labels and focus before the first onResume, which repeats the call.
        updateActionButtons()

        // ---------- Observe ViewModel state ----------
        scope.launch {
            // Collection runs only while the view is at least started and ends with the view's
            // lifecycle scope.
            viewLifecycleOwner.whenStarted {
                // Each state first swaps in the selected season's episodes, then redraws the rest.
                viewModel.state.collect { state ->
                    episodes.submitList(state.selectedEpisodes)
                    render(state)
                }
            }
        }

        // ---------- Load details ----------
        val model = viewModel
        val target = item
        // Without active credentials no request is made; loading simply stops and render falls
        // back to the item's own fields.
        val credentials = PlaylistStore(requireContext()).getActiveCredentials()
        if (credentials == null) {
            model.mutableState.value = DetailState(loading = false)
        } else {
            // Runs in the view model's scope, so the request is not tied to this view; each
            // onViewCreated, including after showItem, starts a new one.
            model.viewModelScope.launch {
                model.mutableState.value = when (target.mediaType) {
                    ContentType.LIVE -> DetailState(loading = false)
                    ContentType.MOVIE -> {
                        // Any failure of the IO call becomes null details, so loading still ends
                        // and the fallback text shows.
                        val details = runCatching {
                            withContext(Dispatchers.IO) { model.client.getMovieDetails(target.id, credentials) }
                        }.getOrNull()
                        DetailState(loading = false, details = details)
                    }
                    ContentType.SERIES -> {
                        val result = runCatching {
                            // The series call also takes the name; if it fails, details and
                            // seasons stay empty, which hides the tabs and the resume button.
                            withContext(Dispatchers.IO) { model.client.getSeriesDetails(target.id, credentials, target.name) }
                        }.getOrNull()
                        DetailState(
                            loading = false,
                            details = result?.details,
                            seasons = result?.seasons ?: emptyList(),
                        )
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------

    /** Shows loading, the loaded details and the season tabs of [state]. */
    private fun render(state: DetailState) {
        // Returns early when a state arrives after the view is gone.
        val b = binding ?: return
        b.progressBar.visibility = if (state.loading) View.VISIBLE else View.GONE
        // Example: with no details yet, item.releaseDate "2021" and rating "7.5" give "2021  •
        // 7.5"; blank entries are dropped before joining.
        val details = state.details
        // Date, genre and rating; the item's own fields stand in until details arrive.
        b.subtitle.text = listOfNotNull(
            details?.releaseDate ?: item.releaseDate ?: item.year,
            details?.genre,
            details?.rating ?: item.rating,
        ).filter { it.isNotBlank() }.joinToString("  •  ")
        // Plot, director and cast are separated by blank lines; director and cast appear only when
        // details has non-blank values.
        b.metaText.text = listOfNotNull(
            details?.plot ?: item.description,
            details?.director?.takeIf { it.isNotBlank() }?.let { getString(R.string.detail_director, it) },
            details?.cast?.takeIf { it.isNotBlank() }?.let { getString(R.string.detail_cast, it) },
        ).filter { it.isNotBlank() }.joinToString("\n\n")
        details?.backdropUrl?.takeIf { it.isNotBlank() }?.let {
            b.backdropImage.loadWideImage(it, viewLifecycleOwner.lifecycleScope)
        }

        // One tab per season; SeasonClickListener switches the episode list.
        val seasons = state.seasons
        // The resume button and the tabs appear only when the season list is non-empty.
        b.resumeButton.visibility = if (seasons.isEmpty()) View.GONE else View.VISIBLE
        b.seasonTabs.visibility = if (seasons.isEmpty()) View.GONE else View.VISIBLE
        // Tabs are rebuilt only when the season count changes, so selecting a season, which keeps
        // the count, only recolors them.
        if (b.seasonTabRow.childCount != seasons.size) {
            b.seasonTabRow.removeAllViews()
            seasons.forEachIndexed { index, season ->
                val tab = TextView(requireContext())
                tab.text = getString(2131755179, season.number)
                tab.textSize = 16f
                tab.setPadding(24, 12, 24, 12)
                tab.isFocusable = true
                tab.isClickable = true
                tab.setBackgroundResource(R.drawable.season_tab_bg)
                // Action 0 makes the listener set selectedSeason to this tab's index.
                tab.setOnClickListener(SeasonClickListener(index, 0, this))
                b.seasonTabRow.addView(tab)
            }
        }
        // Example: with selectedSeason 1, the second tab takes the accent color and the others the
        // secondary one.
        for (i in 0 until b.seasonTabRow.childCount) {
            (b.seasonTabRow.getChildAt(i) as TextView).setTextColor(
                if (i == state.selectedSeason) ThemeColors.accentColor else ThemeColors.secondaryColor,
            )
        }
    }

    /** Shows [content] in place of the current item and loads its details. */
    fun showItem(content: ContentItem) {
        AppUtils.selectedItem = content
        // Detaching and reattaching rebuilds the view, so onCreateView and onViewCreated run again
        // and read the new item.
        parentFragmentManager.beginTransaction().detach(this).attach(this).commit()
    }

    /**
     * Uses binding!!, so callers must run while the view exists; the tint is accent for a
     * favorite, primary otherwise.
     */
    fun updateFavoriteIcon() {
        val isFav = favoritesStore.isFavorite(item)
        binding!!.favoriteButton.setColorFilter(
            if (isFav) ThemeColors.accentColor else ThemeColors.primaryColor,
        )
    }


    fun play(content: ContentItem) {
        // Series hand their loaded seasons to the player as groups.
        val seasons = if (content.mediaType == ContentType.SERIES) {
            // Groups come from the seasons already in state; before the series request finishes,
            // this list is empty.
            viewModel.state.value.seasons.map { season ->
                PlayerGroup(season.number, getString(2131755179, season.number), season.episodes)
            }
        } else emptyList()

        // resumeSeries is this screen's item, not content, and is passed only when content is a
        // SERIES.
        PlayerLauncher.openPlayer(
            fragment = this,
            startItem = content,
            groups = seasons,
            resumeSeries = if (content.mediaType == ContentType.SERIES) item else null,
        )
    }

    // ------------------------------------------------------------

    /**
     * Refresh the play + more button visibility and content based
     * on the current resume state.
     */
    private fun updateActionButtons() {
        // Series show no play button and never read a saved position, so savedMs is 0 for them.
        val isSeries = item.mediaType == ContentType.SERIES
        binding!!.playButton.visibility = if (isSeries) View.GONE else View.VISIBLE
        val savedMs = if (isSeries) 0L else resumeStore.getPosition(item)
        // Example: a saved position of 90000 ms selects the first label and shows the restart
        // button; 0 selects the other label and hides it.
        val hasResume = savedMs > 0
        if (hasResume) {
            binding!!.playButton.setText(2131755177)
            binding!!.moreButton.visibility = View.VISIBLE
        } else {
            binding!!.playButton.setText(2131755175)
            binding!!.moreButton.visibility = View.GONE
        }
        // Action 3 reaches the listener's default branch, which plays the item.
        binding!!.playButton.setOnClickListener(DetailActionClickListener(this, 3))
        // Series have no play button, so focus goes to Back.
        val target = if (isSeries) binding!!.backButton else binding!!.playButton
        target.requestFocus()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root = inflater.inflate(2131558444, container, false)

        // Fails with the resource name of the first view the layout lacks.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Each required view is looked up by ID, and missing() throws at the first absent one, so
        // no binding is built partly.
        val backButton = ViewBindings.findChildViewById<ImageView>(root, 2131361888) ?: missing(2131361888)
        val backdropImage = ViewBindings.findChildViewById<ImageView>(root, 2131361889) ?: missing(2131361889)
        val resumeButton = ViewBindings.findChildViewById<TextView>(root, 2131361967) ?: missing(2131361967)
        val episodeList = ViewBindings.findChildViewById<RecyclerView>(root, 2131361972) ?: missing(2131361972)
        val favoriteButton = ViewBindings.findChildViewById<ImageView>(root, 2131362029) ?: missing(2131362029)
        val progressBar = ViewBindings.findChildViewById<ProgressBar>(root, 2131362088) ?: missing(2131362088)
        val subtitle = ViewBindings.findChildViewById<TextView>(root, 2131362096) ?: missing(2131362096)
        val playButton = ViewBindings.findChildViewById<Button>(root, 2131362139) ?: missing(2131362139)
        val metaText = ViewBindings.findChildViewById<TextView>(root, 2131362145) ?: missing(2131362145)
        val posterImage = ViewBindings.findChildViewById<ImageView>(root, 2131362149) ?: missing(2131362149)
        // The layout root must be a NestedScrollView, or this cast throws.
        val root2 = root as NestedScrollView
        val seasonTabs = ViewBindings.findChildViewById<HorizontalScrollView>(root, 2131362204) ?: missing(2131362204)
        val seasonTabRow = ViewBindings.findChildViewById<LinearLayout>(root, 2131362205) ?: missing(2131362205)
        val actionRow = ViewBindings.findChildViewById<LinearLayout>(root, 2131362206) ?: missing(2131362206)
        val moreButton = ViewBindings.findChildViewById<ImageView>(root, 2131362250) ?: missing(2131362250)
        val title = ViewBindings.findChildViewById<TextView>(root, 2131362285) ?: missing(2131362285)

        binding = DetailBinding(
            root2,
            backButton,
            backdropImage,
            resumeButton,
            episodeList,
            favoriteButton,
            progressBar,
            subtitle,
            playButton,
            metaText,
            posterImage,
            seasonTabs,
            seasonTabRow,
            actionRow,
            moreButton,
            title,
        )
        return root2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the adapter, then nulls the binding so no view is reached after the view is
        // destroyed.
        binding!!.episodeList.adapter = null
        binding = null
    }
}
