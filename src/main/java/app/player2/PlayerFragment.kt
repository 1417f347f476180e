/*
 * Runs the full-screen player screen. onViewCreated reads the pending request (item, groups,
 * parent), moves the stream URL onto the active server, and passes it to a PlaybackController with
 * a resume position and any saved engine name; the controller reports engine events back through
 * PlaybackHost. The hint, the controls panel, the auto-hide, the position poll and the
 * next-episode countdown all run as delayed runnables on one main-thread Handler, and
 * onDestroyView clears them all. Switching items goes through playRelated, which saves progress
 * for the old item, grabs a still of the current frame and reloads the controller. Progress is
 * kept in a ResumeStore list of at most 40 entries, and live items are never saved.
 */
package app.player2

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.cytavex.tv.R
import com.cytavex.tv.ui.player.SeekBarView
import databinding.FragmentPlayerBinding
import episode.EpisodeNavigator
import app.data2.PlaylistStore
import app.data2.Progress
import app.data2.ResumeStore
import app.player.PlaybackController
import app.player.PlaybackEngine
import app.theme.ThemeColors
import app.web.PlaybackHost
import app.xtream.api.UrlNormalizer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.model.ContentItem
import app.model.ContentType
import kotlin.math.roundToInt

class PlayerFragment : Fragment() {
    var scrubStartedAt = 0L
    var zapDigits = 0
    var focusedRow = 0
    /**
     * Set in onCreateView and nulled in onDestroyView. The many binding!! calls assume they only
     * run between those two points.
     */
    var binding: FragmentPlayerBinding? = null
    /**
     * Created in onViewCreated and nulled in onDestroyView. Methods that may run after teardown
     * return early when it is null.
     */
    var player: PlaybackController? = null
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * Each lazy is built on first access, and the getters further down cast it to ResumeStore or
     * PlaylistStore.
     */
    val progressRepoLazy = lazy(LazyValueProvider(this, 0))
    val settingsLazy = lazy(LazyValueProvider(this, 1))

    /**
     * Assigned in onViewCreated. playRelated and showGroup use it, so they must not run before
     * that.
     */
    internal lateinit var relatedAdapter: ItemListAdapter
    lateinit var relatedGroups: ChannelListAdapter
    lateinit var item: ContentItem
    var groups: List<PlayerGroup> = emptyList()
    var progressFractions: Map<*, *> = emptyMap<Any, Any>()
    /**
     * Starts as the first group that contains the current item. selectGroup and onEpisodeSelected
     * change it.
     */
    var selectedGroupIndex = 0
    /**
     * The list shown in the related panel; scrollToCurrentItem searches it for the playing item.
     */
    var relatedItems: List<ContentItem> = emptyList()

    /**
     * Cancelled by showGroup and dismissRelatedPanel, so an older group load is stopped before a
     * newer one starts or the panel closes.
     */
    var relatedJob: Job? = null
    /**
     * Loads the live category list. It is cancelled before each new launch, so only one such load
     * runs.
     */
    var loadJob: Job? = null

    /**
     * While this is set, restartPlayback returns without launching another setup coroutine.
     */
    var isRestarting = false

    /**
     * The parent from the request. saveProgress uses its name, poster and id, and onViewCreated
     * uses its id to fetch episodes when no groups came with the request.
     */
    var seriesItem: ContentItem? = null
    /**
     * The resume point passed to the controller on each load. It is always 0 for live items.
     */
    var startPosition = 0L
    var playStartedAt = 0L
    /**
     * False while only the hint shows and true once onHintTimeout has switched to the full
     * controls. dismissRelatedPanel uses it to decide which of the two to restore.
     */
    var controlsPinned = false
    // True while the controls panel is hidden: under the hint alone, after the auto-hide, or behind
    // the list panel.
    val controlsHidden: Boolean get() = binding?.controlsPanel?.visibility != View.VISIBLE
    // True while the seek bar is being scrubbed (its onScrubbing callback sets it).
    var scrubbing = false

    // Disabled until the list panel opens; back then closes the panel instead of the screen.
    val backPressCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = dismissRelatedPanel()
    }

    /**
     * A value of 0 or less means the video ratio is unknown. Modes 0 and 3 of applyAspect then
     * leave the surface at the full root size.
     */
    var aspectRatio = 0f
    /**
     * applyAspect branches on its ordinal, 0 to 3.
     */
    var aspectMode = AspectMode.FIT

    /**
     * Reused by captureFrame as long as its size still matches half the surface.
     */
    var frameBitmap: Bitmap? = null

    var sourceList: List<ContentItem> = emptyList()

    /**
     * Seconds left in the next-episode countdown. 0 means no countdown is running.
     */
    var hintSeconds = 0
    val nextEpisodeCountdown = PlaybackTicker(this, 0)
    @JvmField
    val hideControlsRunnable = PlayerTask(this, 1)
    /**
     * Registered on the root's view tree observer in onViewCreated and removed in onDestroyView.
     */
    val focusListener = FocusChangeWatcher(this)
    /**
     * Posted once at the end of onViewCreated.
     */
    val positionPoll = PlaybackTicker(this, 1)
    /**
     * -1 means no seek is pending. playRelated resets it for each new item.
     */
    var pendingSeekMs = -1L
    /**
     * Posted 20 s after each showHint.
     */
    val hintRunnable = PlayerTask(this, 2)

    // Wall-clock end of the sleep timer; 0 = off.
    var sleepTimerEnd = 0L
    // Last polled position; -1 until the first poll.
    var lastPosition = -1L
    var lastSaveTime = 0L
    // Engine switches since the playback was last restarted; PlaybackController counts them and
    // restarts the playback at the second.
    var engineSwitches = 0

    /**
     * Inflates the layout and looks up each child view by id. If any view is missing, it throws a
     * NullPointerException that names the resource.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_player2, container, false)
        // Returns Nothing, so each lookup with ?: missing(...) is typed as non-null.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))
        ViewBindings.findChildViewById<LinearLayout>(view, 2131361842) ?: missing(2131361842)
        val aspectButton = ViewBindings.findChildViewById<ImageView>(view, 2131361882) ?: missing(2131361882)
        val backButton = ViewBindings.findChildViewById<ImageView>(view, 2131361888) ?: missing(2131361888)
        val controlsPanel = ViewBindings.findChildViewById<LinearLayout>(view, 2131361902) ?: missing(2131361902)
        val hintPanel = ViewBindings.findChildViewById<LinearLayout>(view, 2131361907) ?: missing(2131361907)
        val hintText = ViewBindings.findChildViewById<TextView>(view, 2131361908) ?: missing(2131361908)
        ViewBindings.findChildViewById<ProgressBar>(view, 2131361909) ?: missing(2131361909)
        val engineButton = ViewBindings.findChildViewById<ImageView>(view, 2131361966) ?: missing(2131361966)
        val messageText = ViewBindings.findChildViewById<TextView>(view, 2131361973) ?: missing(2131361973)
        val forwardButton = ViewBindings.findChildViewById<ImageView>(view, 2131362039) ?: missing(2131362039)
        val frameStill = ViewBindings.findChildViewById<ImageView>(view, 2131362041) ?: missing(2131362041)
        val groupsBar = ViewBindings.findChildViewById<LinearLayout>(view, 2131362049) ?: missing(2131362049)
        val groupsList = ViewBindings.findChildViewById<RecyclerView>(view, 2131362050) ?: missing(2131362050)
        val groupsLabel = ViewBindings.findChildViewById<TextView>(view, 2131362052) ?: missing(2131362052)
        val tracksButton = ViewBindings.findChildViewById<ImageView>(view, 2131362098) ?: missing(2131362098)
        val nextButton = ViewBindings.findChildViewById<TextView>(view, 2131362113) ?: missing(2131362113)
        val playPauseButton = ViewBindings.findChildViewById<ImageView>(view, 2131362139) ?: missing(2131362139)
        val positionText = ViewBindings.findChildViewById<TextView>(view, 2131362147) ?: missing(2131362147)
        val listButton = ViewBindings.findChildViewById<ImageView>(view, 2131362160) ?: missing(2131362160)
        val relatedPanel = ViewBindings.findChildViewById<LinearLayout>(view, 2131362161) ?: missing(2131362161)
        val relatedList = ViewBindings.findChildViewById<RecyclerView>(view, 2131362162) ?: missing(2131362162)
        val groupTitle = ViewBindings.findChildViewById<TextView>(view, 2131362163) ?: missing(2131362163)
        val durationText = ViewBindings.findChildViewById<TextView>(view, 2131362164) ?: missing(2131362164)
        val rewindButton = ViewBindings.findChildViewById<ImageView>(view, 2131362173) ?: missing(2131362173)
        val seekBar = ViewBindings.findChildViewById<SeekBarView>(view, 2131362213) ?: missing(2131362213)
        val sleepButton = ViewBindings.findChildViewById<ImageView>(view, 2131362232) ?: missing(2131362232)
        val speedButton = ViewBindings.findChildViewById<ImageView>(view, 2131362236) ?: missing(2131362236)
        val infoText = ViewBindings.findChildViewById<TextView>(view, 2131362260) ?: missing(2131362260)
        val playerSurface = ViewBindings.findChildViewById<SurfaceView>(view, 2131362262) ?: missing(2131362262)
        val titleText = ViewBindings.findChildViewById<TextView>(view, 2131362285) ?: missing(2131362285)
        val topBar = ViewBindings.findChildViewById<LinearLayout>(view, 2131362290) ?: missing(2131362290)
        val bottomBar = ViewBindings.findChildViewById<LinearLayout>(view, 2131362295) ?: missing(2131362295)
        // The layout's root must be a FrameLayout, or this cast throws.
        val root = view as FrameLayout
        // The arguments are positional, so their order must match FragmentPlayerBinding's
        // constructor.
        binding = FragmentPlayerBinding(
            root, aspectButton, backButton, controlsPanel, hintPanel, hintText,
            engineButton, messageText, forwardButton, frameStill, groupsBar,
            groupsList, groupsLabel, tracksButton, nextButton, playPauseButton,
            positionText, listButton, relatedPanel, relatedList, groupTitle,
            durationText, rewindButton, seekBar, sleepButton, speedButton,
            infoText, playerSurface, titleText, topBar, bottomBar
        )
        return root
    }

    /**
     * The order matters here: the item and groups are read first, then the header, then the
     * controller and listeners, and only then is the stream loaded.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The caller must set Pending.current before this fragment's view is created.
        val req = Pending.current ?: throw IllegalArgumentException("PlayerFragment opened with no request")
        item = req.item
        groups = req.groups
        seriesItem = req.parent

        // Keeps the first match only. For example, if the item appears in groups 2 and 5, found
        // ends up as 2. A match needs both the id and the mediaType to agree.
        var found = -1
        groups.forEachIndexed { i, g ->
            if (g.items?.any { it.id == item.id && it.mediaType == item.mediaType } == true) {
                if (found < 0) found = i
            }
        }
        if (found >= 0) selectedGroupIndex = found

        // Live items always start at 0; any other item resumes from its saved position.
        startPosition = if (isLive) 0L else progressRepo.getPosition(item)
        updateHeader()

        val app = requireContext().applicationContext
        // The controller draws into this screen's surface and is given the application context
        // rather than the activity.
        val player = PlaybackController(app, binding!!.playerSurface)
        this.player = player
        binding!!.root.keepScreenOn = true
        player.host = PlaybackHost(this)

        binding!!.root.addOnLayoutChangeListener(LayoutChangeListener(this))

        binding!!.backButton.setOnClickListener(MenuClickListener(this, 4))
        binding!!.playPauseButton.setOnClickListener(ControlClickListener(player, this, 0))
        binding!!.rewindButton.setOnClickListener(ControlClickListener(player, this, 1))
        binding!!.forwardButton.setOnClickListener(ControlClickListener(player, this, 2))
        binding!!.listButton.setOnClickListener(MenuClickListener(this, 1))
        binding!!.tracksButton.setOnClickListener(ControlClickListener(this, player, 3))
        binding!!.speedButton.setOnClickListener(ControlClickListener(this, player, 4))
        binding!!.sleepButton.setOnClickListener(MenuClickListener(this, 2))
        binding!!.aspectButton.setOnClickListener(MenuClickListener(this, 3))
        binding!!.engineButton.setOnClickListener(ControlClickListener(player, this, 5))
        binding!!.nextButton.setOnClickListener(MenuClickListener(this, 0))

        // onScrubbing goes through PlayerFunction kind 0. onSeek calls the engine directly, so no
        // seek happens while the engine is null.
        binding!!.seekBar.onScrubbing = { PlayerFunction(this, 0)(it) }
        binding!!.seekBar.onSeek = { ms -> player.engine?.seekTo(ms) }

        // Lets the root take focus in touch mode, so it can receive keys after
        // setControlsVisible(false) moves focus onto it.
        view.isFocusableInTouchMode = true
        binding!!.root.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)

        view.setOnKeyListener(PlayerKeyListener(this, player))
        val keyListener = PlayerKeyListener(this, player)
        // The controls hand channel and media keys to a second PlayerKeyListener (it keeps no
        // state): channel keys zap wherever the focus is, and a media key on the hint's back button
        // shows the controls; their other keys (D-pad, OK) keep their usual handling. The seek bar
        // scrubs with the media keys itself, so it passes on only the channel keys.
        val controlKeys = View.OnKeyListener { v, keyCode, event ->
            (directionFromKey(keyCode) != 0 || (keyCode in MEDIA_KEYS && v !is SeekBarView)) &&
                keyListener.onKey(v, keyCode, event)
        }
        binding!!.let { b ->
            listOf(b.backButton, b.playPauseButton, b.rewindButton, b.forwardButton, b.nextButton, b.seekBar,
                b.tracksButton, b.speedButton, b.sleepButton, b.aspectButton, b.engineButton, b.listButton)
                .forEach { it.setOnKeyListener(controlKeys) }
        }

        // A click on a row plays that item through playRelated.
        relatedAdapter = ItemListAdapter(viewLifecycleOwner.lifecycleScope, ::playRelated, PlayerFunction(this, 1))
        binding!!.relatedList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.relatedList.adapter = relatedAdapter
        // A click on a group selects it through selectGroup.
        relatedGroups = ChannelListAdapter(::selectGroup)
        binding!!.groupsList.layoutManager = LinearLayoutManager(requireContext())
        binding!!.groupsList.adapter = relatedGroups
        binding!!.groupTitle.setTextColor(ThemeColors.textMuted)
        binding!!.groupsLabel.setTextColor(ThemeColors.textMuted)

        // Tied to the view lifecycle, so the callback is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

        if (isLive) {
            val context = requireContext().applicationContext
            val liveItem = item
            loadJob?.cancel()
            // The item and context are captured before launch, so the loader works with the item
            // that was current at start.
            loadJob = viewLifecycleOwner.lifecycleScope.launch { LiveListLoader(this@PlayerFragment, context, liveItem.categoryId).load() }
        }

        if (item.mediaType == ContentType.SERIES && groups.isEmpty()) {
            val id = seriesItem?.id?.takeUnless { it.isBlank() }
            // The episode fetch only happens when the parent id is present and not blank.
            if (id != null) {
                val context = requireContext().applicationContext
                viewLifecycleOwner.lifecycleScope.launch { ItemSelectionLoader(context, this@PlayerFragment, id).load() }
            }
        }

        val url = resolveUrl(item)
        val live = isLive
        val start = startPosition
        // A missing engine name, or one that matches no PlaybackEngine entry, passes null to load.
        val engineName = requireContext().getSharedPreferences("apex.playback", Context.MODE_PRIVATE).getString("engine", null)
        val engine = engineName?.let { name ->
            PlaybackEngine.entries.firstOrNull { it.name == name }
        }
        player.load(url, live, start, engine)
        // Playback starts with only the hint showing. The position poll is then started on the
        // main handler.
        showHint()
        handler.post(positionPoll)
    }

    val isLive: Boolean get() = item.mediaType == ContentType.LIVE

    val progressRepo: ResumeStore get() = progressRepoLazy.value as ResumeStore
    val settings: PlaylistStore get() = settingsLazy.value as PlaylistStore

    // Sizes the surface inside the root view for the chosen aspect mode.
    fun applyAspect() {
        val b = binding ?: return
        val root = b.root
        val width = root.width
        val height = root.height
        // Starts at the full root size. If the root has not been measured yet, nothing is applied
        // at all.
        var size = BoxSize(width, height)
        if (width > 0 && height > 0) {
            val boxHeight = size.height
            val boxWidth = size.width
            when (aspectMode.ordinal) {
                0 -> {
                    val ratio = aspectRatio
                    if (!(ratio <= 0f) && boxWidth > 0 && boxHeight > 0) {
                        size = if (boxWidth.toFloat() / boxHeight > ratio) {
                            BoxSize((boxHeight * ratio).roundToInt(), boxHeight)
                        } else {
                            BoxSize(boxWidth, (boxWidth / ratio).roundToInt())
                        }
                    }
                }
                1 -> {
                    if (boxWidth > 0 && boxHeight > 0) {
                        size = if (boxWidth.toFloat() / boxHeight > 1.7777778f) {
                            BoxSize((boxHeight * 1.7777778f).roundToInt(), boxHeight)
                        } else {
                            BoxSize(boxWidth, (boxWidth / 1.7777778f).roundToInt())
                        }
                    }
                }
                2 -> {
                    if (boxWidth > 0 && boxHeight > 0) {
                        size = if (boxWidth.toFloat() / boxHeight > 1.3333334f) {
                            BoxSize((boxHeight * 1.3333334f).roundToInt(), boxHeight)
                        } else {
                            BoxSize(boxWidth, (boxWidth / 1.3333334f).roundToInt())
                        }
                    }
                }
                3 -> {
                    // Fills the root view, cropping the video's overflow
                    val ratio = aspectRatio
                    if (!(ratio <= 0f) && width > 0 && height > 0) {
                        val w = width.toFloat()
                        val h = height.toFloat()
                        size = if (w / h > ratio) {
                            // Example: a 1920x1080 root with ratio 1.5. Since 1.778 > 1.5, the
                            // size becomes 1920x1280, and the extra height lies outside the root.
                            BoxSize(width, (w / ratio).roundToInt())
                        } else {
                            BoxSize((h * ratio).roundToInt(), height)
                        }
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
            val surface = b.playerSurface
            val params = surface.layoutParams
            // Assigning layoutParams requests a new layout, so an unchanged size returns early.
            if (params.width == size.width && params.height == size.height) return
            params.width = size.width
            params.height = size.height
            surface.layoutParams = params
        }
    }

    /**
     * Drops back to the hint state: only the hint panel and top bar show, the auto-hide is
     * cancelled and the 20 s hint timer restarts. Focus goes to the back button, and the result of
     * that focus request is returned.
     */
    fun showHint(): Boolean {
        val b = binding!!
        controlsPinned = false
        b.hintPanel.visibility = View.VISIBLE
        b.messageText.visibility = View.GONE
        b.topBar.visibility = View.VISIBLE
        b.bottomBar.visibility = View.GONE
        b.controlsPanel.visibility = View.GONE
        handler.removeCallbacks(hideControlsRunnable)
        b.hintText.setText(R.string.zap_hint_show_controls)
        b.hintText.visibility = View.VISIBLE
        handler.removeCallbacks(hintRunnable)
        handler.postDelayed(hintRunnable, 20_000L)
        return b.backButton.requestFocus()
    }

    /**
     * Runs at most once per hint: controlsPinned blocks repeats until showHint clears it again.
     */
    fun onHintTimeout() {
        if (controlsPinned) return
        controlsPinned = true
        handler.removeCallbacks(hintRunnable)
        binding!!.hintText.visibility = View.GONE
        setControlsVisible(true)
    }

    // Pushes the auto-hide back while the controls are shown; a pending hide is kept as it is, so
    // the 500 ms poll never postpones it for good.
    fun resetHideTimer() {
        // Does nothing while the controls are hidden or the seek bar is being scrubbed.
        if (binding?.controlsPanel?.visibility != View.VISIBLE || scrubbing) return
        if (HandlerCompat.hasCallbacks(handler, hideControlsRunnable)) return
        handler.postDelayed(hideControlsRunnable, 4500L)
    }

    // Hides the spinner, the error text and the still frame of the previous stream.
    fun hideLoading() {
        val b = binding ?: return
        b.loading.visibility = View.GONE
        b.messageText.visibility = View.GONE
        b.thumbnail.visibility = View.GONE
    }

    // The engine events, passed on by PlaybackController through its host.
    fun onVideoStarted() = hideLoading()

    fun setBuffering(buffering: Boolean) {
        binding?.loading?.visibility = if (buffering) View.VISIBLE else View.GONE
    }

    // fatal is false for a stream that stopped and may be retried; both show the message.
    fun showError(message: String, fatal: Boolean) {
        val b = binding ?: return
        b.loading.visibility = View.GONE
        b.messageText.text = message
        b.messageText.visibility = View.VISIBLE
    }

    // At the end of an episode with a following one, counts down on the next button and then
    // plays it (PlaybackTicker kind 0).
    fun onPlaybackEnded() {
        if (hintSeconds > 0 || findNextEpisode() == null) return
        hintSeconds = 10
        binding?.nextButton?.text = getString(R.string.player_hint_counting, hintSeconds)
        handler.removeCallbacks(nextEpisodeCountdown)
        handler.postDelayed(nextEpisodeCountdown, 1_000L)
    }

    fun cancelNextEpisodeCountdown() {
        // Does nothing unless a countdown is running, so the label is only restored after one.
        if (hintSeconds == 0) return
        hintSeconds = 0
        handler.removeCallbacks(nextEpisodeCountdown)
        // Puts the button's usual label back in place of the countdown text.
        binding?.nextButton?.setText(R.string.controller_seek_hint)
    }

    /**
     * Shows or hides the top bar, the controls panel and the bottom bar together.
     */
    fun setControlsVisible(visible: Boolean) {
        val b = binding!!
        b.topBar.visibility = if (visible) View.VISIBLE else View.GONE
        b.controlsPanel.visibility = if (visible) View.VISIBLE else View.GONE
        b.bottomBar.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            handler.removeCallbacks(hideControlsRunnable)
            // Every call restarts the 4.5 s auto-hide. It is not scheduled while scrubbing is
            // set.
            if (!scrubbing) handler.postDelayed(hideControlsRunnable, 4500L)
            // Focus only moves to play/pause when nothing under the root holds focus, so a focused
            // control keeps its focus.
            if (binding!!.root.findFocus() == null) binding!!.playPauseButton.requestFocus()
        } else {
            // When hiding, focus moves to the root so it does not stay on a control that is now
            // hidden.
            binding!!.root.requestFocus()
        }
    }

    /**
     * Disabling the callback lets the next back press reach the activity's normal handling.
     */
    fun dismissRelatedPanel() {
        relatedJob?.cancel()
        binding!!.relatedPanel.visibility = View.GONE
        backPressCallback.isEnabled = false
        if (controlsPinned) setControlsVisible(true) else showHint()
    }

    /**
     * Does nothing unless the related panel is showing. If the current item is not in the list, it
     * scrolls to row 0.
     */
    fun scrollToCurrentItem() {
        val b = binding
        if (b != null && b.relatedPanel.visibility == View.VISIBLE) {
            var index = relatedItems.indexOfFirst { it.id == item.id && it.mediaType == item.mediaType }
            if (index < 0) index = 0
            (binding!!.relatedList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(index, 0)
            // Posted because the row's view holder only exists after the layout pass that follows
            // the scroll.
            binding!!.relatedList.post { binding?.relatedList?.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() }
        }
    }

    /**
     * A blank URL is ignored before the panel closes. Picking the item that is already playing
     * only closes the panel.
     */
    fun playRelated(item: ContentItem) {
        if (item.url.isBlank()) return
        val player = player ?: return
        dismissRelatedPanel()
        if (this.item.id == item.id && item.mediaType == this.item.mediaType) return
        // Progress is saved and the frame captured before item is replaced, so both still refer to
        // the old stream.
        saveProgress()
        captureFrame()
        this.item = item
        // The adapter is only redrawn when the selection actually changes.
        if (relatedAdapter.selected != item) {
            relatedAdapter.selected = item
            relatedAdapter.notifyDataSetChanged()
        }
        playStartedAt = System.currentTimeMillis()
        // Runs after item is replaced, so isLive and getPosition refer to the new item.
        startPosition = if (isLive) 0L else progressRepo.getPosition(item)
        pendingSeekMs = -1L
        scrubbing = false
        cancelNextEpisodeCountdown()
        updateHeader()
        val b = binding!!
        b.titleText.text = titleFor(item)
        val url = resolveUrl(item)
        val live = isLive
        val start = startPosition
        val engineName = requireContext().getSharedPreferences("apex.playback", Context.MODE_PRIVATE).getString("engine", null)
        val engine = engineName?.let { name -> PlaybackEngine.entries.firstOrNull { it.name == name } }
        player.load(url, live, start, engine)
        showHint()
    }

    /**
     * Copies the surface at half size in RGB_565, so a 1920x1080 surface gives a 960x540 bitmap.
     * The bitmap is reallocated only when it is missing, recycled or a different size.
     */
    fun captureFrame() {
        val b = binding ?: return
        val view = b.playerSurface
        val w = view.width / 2
        val h = view.height / 2
        if (w <= 0 || h <= 0) return
        // The copy is skipped when the surface has no size or is not valid yet.
        if (view.holder.surface?.isValid != true) return
        val current = frameBitmap
        val bmp = if (current == null || current.isRecycled || current.width != w || current.height != h) {
            Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565).also { frameBitmap = it }
        } else {
            current
        }
        // The listener is called back on the main handler. runCatching drops any exception thrown
        // by the request itself.
        runCatching { PixelCopy.request(view, bmp, PixelCopyListener(this, bmp), handler) }
    }

    /**
     * An index outside groups does nothing. A group that already has items is shown at once;
     * otherwise its items are loaded in relatedJob.
     */
    fun showGroup(idx: Int, fromUser: Boolean) {
        val group = groups.getOrNull(idx) ?: return
        binding!!.groupTitle.text = group.name
        relatedJob?.cancel()
        val cached = group.items
        if (cached != null) {
            relatedItems = cached
            // fromUser is passed with the callback that runs after the list diff has been applied.
            relatedAdapter.submitList(cached, DeferredRunnable(fromUser, this, 0))
        } else {
            val app = requireContext().applicationContext
            relatedJob = viewLifecycleOwner.lifecycleScope.launch {
                RelatedListLoader(this@PlayerFragment, app, item.mediaType, group, fromUser).load()
            }
        }
    }

    private fun selectGroup(idx: Int) {
        selectedGroupIndex = idx
        relatedGroups.selectedIndex = idx
        relatedGroups.notifyDataSetChanged()
        showGroup(idx, true)
    }

    /**
     * Tints the title, texts and icons with the theme colours. For live items it hides the seek
     * bar, the skip buttons and the time labels, and it shows the next button only when a next
     * episode exists.
     */
    fun updateHeader() {
        val b = binding!!
        b.titleText.text = titleFor(item)
        b.titleText.setTextColor(ThemeColors.text)
        b.infoText.setTextColor(ThemeColors.textMuted)
        b.positionText.setTextColor(ThemeColors.textMuted)
        b.durationText.setTextColor(ThemeColors.textMuted)
        val icons = listOf(b.backButton, b.rewindButton, b.forwardButton, b.listButton, b.speedButton, b.sleepButton, b.aspectButton, b.engineButton, b.tracksButton)
        icons.forEach { it.setColorFilter(ThemeColors.text) }
        b.playPauseButton.setColorFilter(ThemeColors.text)
        val live = isLive
        b.seekBar.visibility = if (live) View.GONE else View.VISIBLE
        b.rewindButton.visibility = if (live) View.GONE else View.VISIBLE
        b.forwardButton.visibility = if (live) View.GONE else View.VISIBLE
        b.positionText.visibility = if (live) View.GONE else View.VISIBLE
        b.durationText.visibility = if (live) View.GONE else View.VISIBLE
        val nextBtn = b.nextButton
        nextBtn.setTextColor(ThemeColors.text)
        // Index 2 is the end drawable. mutate() keeps the tint from reaching other users of the
        // same drawable.
        val nextTint = nextBtn.compoundDrawablesRelative[2]
        nextTint?.mutate()?.setTint(ThemeColors.text)
        nextBtn.visibility = if (findNextEpisode() != null) View.VISIBLE else View.GONE
    }

    /**
     * Only series items look for a next episode; they ask EpisodeNavigator for the neighbour at
     * step +1. The Int in the pair becomes the group index in onEpisodeSelected.
     */
    fun findNextEpisode(): Pair<Int, ContentItem>? =
        if (item.mediaType == ContentType.SERIES) EpisodeNavigator.adjacent(groups, item, 1) else null

    fun titleFor(item: ContentItem): String =
        item.name.ifBlank { null } ?: item.episodeNum?.let { getString(R.string.hero_badge_s_e_2, it.toInt()) } ?: getString(R.string.hero_live_now_2)

    fun onEpisodeSelected(episode: Pair<Int, ContentItem>) {
        selectedGroupIndex = episode.first
        playRelated(episode.second)
    }

    /**
     * The groups bar only shows when there is more than one group. When the selection differs from
     * the adapter's, both the old and new rows are redrawn.
     */
    fun updateGroups() {
        val b = binding!!
        b.groupsBar.visibility = if (groups.size > 1) View.VISIBLE else View.GONE
        relatedGroups.items = groups
        relatedGroups.notifyDataSetChanged()
        val selected = selectedGroupIndex
        val previous = relatedGroups.selectedIndex
        if (previous != selected) {
            relatedGroups.selectedIndex = selected
            relatedGroups.notifyItemChanged(previous)
            relatedGroups.notifyItemChanged(selected)
        }
        showGroup(selectedGroupIndex, true)
        // Posted so it runs after the groups list has laid out its new items.
        binding!!.groupsList.post(PlayerTask(this, 0))
    }

    // Moves the stream URL onto the active server when it carries the user's path segment.
    fun resolveUrl(item: ContentItem): String {
        // Without an active playlist, or when its username is empty, the URL stays unchanged.
        val server = settings.getActivePlaylist() ?: return item.url
        var url = item.url
        val username = server.username
        if (username.isNotEmpty()) {
            for (type in UrlNormalizer.streamTypes) {
                val pos = url.indexOf("/$type/$username/")
                // A match at index 0 is not used. The first stream type that matches wins.
                if (pos > 0) {
                    url = UrlNormalizer.normalizeUrl(server.server) + url.substring(pos)
                    break
                }
            }
        }
        return url
    }

    /**
     * Example: a duration of 3,600,000 ms and a position of 3,500,000 ms. The position is past
     * 3,600,000 - 120,000, so the item counts as done and its entry is dropped instead of updated.
     */
    fun saveProgress() {
        val player = player ?: return
        val repo = progressRepo
        val current = item
        val pos = player.position
        val dur = player.engine?.getDuration() ?: 0L
        val series = seriesItem
        val seriesTitle = series?.name?.takeUnless { it.isBlank() }
        // For an episode with a series parent, the title reads as the series name, then a middle
        // dot, then the episode title.
        val title = if (seriesTitle != null) seriesTitle + "  \u00b7  " + titleFor(item) else titleFor(item)
        val seriesPoster = series?.imageUrl
        val seriesId = series?.id
        val type = current.mediaType
        if (type == ContentType.LIVE) return
        // Under 15 s of playback, the stored list is left as it is.
        if (pos < 15_000L) return
        val done = dur > 0L && pos > dur - 120_000L
        val all = repo.loadProgress()
        val existing = all.firstOrNull { it.id == current.id && it.type == type }
        // Every other entry is kept, so each id and type pair appears at most once.
        var list: List<Progress> = all.filter { it.id != current.id || it.type != type }
        if (!done) {
            val entryTitle = title.takeUnless { it.isBlank() }
                ?: current.name.takeUnless { it.isBlank() }
                ?: existing?.name
                ?: ""
            val poster = current.imageUrl ?: seriesPoster ?: existing?.imageUrl
            val now = System.currentTimeMillis()
            val parentId = seriesId ?: existing?.parentId
            // The fresh entry goes first, ahead of the kept entries. The take(40) below then drops
            // entries from the end.
            list = listOf(Progress(current.id, current.mediaType, entryTitle, poster, current.url, pos, dur, now, parentId)) + list
        }
        repo.saveProgress(list.take(40))
    }

    fun updatePlayPauseIcon(playing: Boolean) {
        val res = if (playing) R.drawable.ic_pause else R.drawable.ic_play
        // The view's tag records which icon is showing, so repeated calls with the same state skip
        // the redraw.
        if (binding!!.playPauseButton.tag != res) {
            binding!!.playPauseButton.tag = res
            binding!!.playPauseButton.setImageResource(res)
            binding!!.playPauseButton.setColorFilter(ThemeColors.text)
            binding!!.playPauseButton.contentDescription =
                getString(if (playing) R.string.player_ctrl_pause else R.string.player_ctrl_play)
        }
    }

    override fun onPause() {
        super.onPause()
        // The engine is paused before saving, so the saved position is where playback stopped.
        player?.engine?.pause()
        saveProgress()
    }

    /**
     * Order matters here. Progress is saved while player is still set, and the handler is cleared
     * before binding is nulled, so no queued runnable sees a null binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.root?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
        saveProgress()
        handler.removeCallbacksAndMessages(null)
        // The engine is released and detached before the controller reference is dropped.
        player?.let { it.engine?.release(); it.engine = null }
        player = null
        binding = null
        frameBitmap = null
    }

    companion object {
        /**
         * Keys that count as select or OK: D-pad centre, Enter, numpad Enter and gamepad A.
         */
        @JvmField
        val SELECT_KEYS: Set<Int> = setOf(
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
            KeyEvent.KEYCODE_BUTTON_A
        )

        @JvmStatic
        fun restartPlayback(fragment: PlayerFragment) {
            if (fragment.isRestarting) return
            fragment.isRestarting = true
            val app = fragment.requireContext().applicationContext
            fragment.viewLifecycleOwner.lifecycleScope.launch { PlayerSetupCoroutine(app, fragment).run(this) }
        }

        /**
         * Play/pause, play, pause, fast forward and rewind. The control key listener in
         * onViewCreated uses this set.
         */
        private val MEDIA_KEYS = setOf(
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_REWIND
        )

        // Step for channel/track zapping keys: +1 forward, -1 back, 0 for other keys.
        @JvmStatic
        fun directionFromKey(keyCode: Int): Int = when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_UP -> 1
            KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> -1
            else -> 0
        }
    }
}
