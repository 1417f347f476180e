/*
 * Builds a settings screen with an account card on top and grouped setting rows below.
 * onCreateView finds every required view and wraps them in binding objects, then onViewCreated
 * fills the account card from the playlist store and calls populateSections. populateSections is
 * the single rebuild path: it reads the current stored values for the refresh state, playback
 * engine, PIN, adult filter, language and account into row models and renders them. Each action
 * that changes a setting writes its store and then calls populateSections again. The binding field
 * is only usable between onCreateView and onDestroyView, and coroutines run in the view's
 * lifecycle scope.
 */
package app.settings

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.data2.ResumeStore
import app.data.StreamSyncRepository
import app.data2.PinStore
import app.data2.PlaylistStore
import bindings.SettingsBinding
import databinding.SettingsContentBinding
import kotlinx.coroutines.launch
import app.locale.LanguageManager
import app.player.PlaybackEngine
import app.theme.ThemeColors
import app.web.AppUtils
import backpress.ActionFunction
import com.cytavex.tv.R
import ui.ListUtils
import app.ui.ViewHelper

/**
 * Settings screen: an account card above grouped setting rows. While the section
 * rail is visible it lists the sections and only the selected section's rows are
 * shown; otherwise every section is listed in full.
 */
class SettingsFragment : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; every binding!! access outside that window
     * throws.
     */
    var binding: SettingsBinding? = null

    /**
     * The three stores are created on first access through requireContext, so they must first be
     * touched while the fragment is attached.
     */
    val playlistStore: PlaylistStore by lazy { PlaylistStore(requireContext()) }
    val preferences: PinStore by lazy { PinStore(requireContext()) }
    val resumeStore: ResumeStore by lazy { ResumeStore(requireContext()) }

    // ── Screen state ──

    var selectedIndex = 0
    /**
     * True from the start of refreshCatalogue until the sync call returns; it switches the refresh
     * row's title and blocks a second refresh.
     */
    var refreshing = false
    /** Catalogue counts once loaded, else null. */
    var catalogueCounts: IntArray? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setBackgroundColor(ThemeColors.background)
        // A clickable root consumes touches, so taps on empty areas do not reach views underneath
        // the fragment.
        view.isClickable = true

        // ── Header: back button and version line ──
        binding!!.back.setColorFilter(ThemeColors.primary)
        // Back goes through the activity's dispatcher so registered back callbacks run; if the
        // context is not a ComponentActivity the tap does nothing.
        binding!!.back.setOnClickListener {
            (requireContext() as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
        }

        binding!!.version.setTextColor(ThemeColors.hint)
        // The version line is the app name plus two spaces and a fixed version string.
        binding!!.version.text = getString(R.string.app_name) + "  4.0.0"

        // ── Account card ──
        val card = binding!!.content
        val cardRoot = card.root
        cardRoot.isFocusable = true
        cardRoot.isClickable = true
        cardRoot.setOnClickListener(PlaylistButtonListener(this, 1))

        card.title.setTextColor(ThemeColors.primary)
        // Falls back in order: a non-blank playlist name, then the provider name (used even if
        // blank), then the app name.
        val headline = playlistStore.activePlaylist?.name?.takeIf { it.isNotBlank() }
            ?: playlistStore.providerName
            ?: getString(R.string.app_name)
        card.title.text = headline

        card.label.setTextColor(ThemeColors.muted)
        card.detail.setTextColor(ThemeColors.muted)
        // The logo loads only when present and non-blank, and the load is tied to the view's
        // lifecycle scope.
        playlistStore.activeLogo?.takeIf { it.isNotBlank() }?.let {
            AppUtils.loadImage(card.avatar, it, viewLifecycleOwner.lifecycleScope)
        }

        // Days-left line, only when the playlist reports it.
        val daysLeft = playlistStore.activePlaylist?.daysLeft
        // The whole days row is hidden when the playlist gives no value, so the text below is only
        // set when it will show.
        card.countsRow.visibility = if (daysLeft != null) View.VISIBLE else View.GONE
        if (daysLeft != null) {
            card.countsText.text = resources.getQuantityString(R.plurals.login_days_left, daysLeft, daysLeft)
            // Fourteen or fewer days left gets a fixed warning color, otherwise the accent color;
            // for example 14 is warned and 15 is not.
            card.countsText.setTextColor(if (daysLeft <= 14) 0xFFD98880.toInt() else ThemeColors.accent)
        }

        // Provider line; the whole row hides when there is no provider name.
        val server = playlistStore.providerName
        // A null or blank provider name hides the row; the text is still set, to an empty string
        // when null.
        card.providerRow.visibility = if (server.isNullOrBlank()) View.GONE else View.VISIBLE
        card.detail.text = server ?: ""

        populateSections()

        // ── Catalogue counts for the refresh row's subtitle ──
        viewLifecycleOwner.lifecycleScope.launch {
            // The counts load runs asynchronously after the first render, so the refresh row
            // starts with an empty subtitle.
            loadCategoryCounts(this@SettingsFragment)
        }

        // Initial focus goes to the back button, so key navigation starts from the header.
        binding!!.back.requestFocus()
    }

    /** Shows a numeric password prompt and hands the entered PIN to [onEntered]. */
    fun promptPin(titleRes: Int, allowEmpty: Boolean, onEntered: (String) -> Any?) {
        val input = EditText(requireContext())
        // Digits only, with the typed characters masked.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        input.setTextColor(ThemeColors.primary)
        val builder = ViewHelper.dialogBuilder(this)
        // Dialog title, set on the builder's params
        builder.setTitle(titleRes)
        val dialog = builder.setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val pin = input.text.toString().trim()
                // The entry is trimmed first; with allowEmpty false a blank entry closes the
                // dialog without calling onEntered.
                if (allowEmpty || pin.isNotEmpty()) onEntered(pin)
            }
            .setNegativeButton(R.string.cancel, null)
        ViewHelper.showDialog(dialog)
    }

    /**
     * Rebuilds all rows from current stored state and redraws both containers; it is called after
     * every setting change and every rail selection.
     */
    fun populateSections() {
        val refreshRow = SettingsRow(
            icon = R.drawable.ic_refresh,
            title = getString(if (refreshing) R.string.settings_refreshing else R.string.settings_refresh_catalogue),
            subtitle = catalogueCounts?.let {
                // The counts array must have at least three entries, filling the three slots of
                // the format string.
                getString(R.string.catalogue_counts_format, it[0], it[1], it[2])
            } ?: "",
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "refreshCatalogue", "refreshCatalogue()V", 0, 2),
        )
        // Stored engine name, matched against the enum constants
        val engineName = requireContext().getSharedPreferences("apex.playback", Context.MODE_PRIVATE).getString("engine", null)
        // A stored name that matches no constant, or no stored name, gives null and shows the
        // default label.
        val engine = engineName?.let { name -> PlaybackEngine.entries.firstOrNull { it.name == name } }
        val engineRow = SettingsRow(
            icon = R.drawable.ic_tv,
            title = getString(R.string.settings_engine_label),
            value = when (engine) {
                PlaybackEngine.EXO -> "ExoPlayer"
                PlaybackEngine.MPV -> "mpv"
                null -> getString(R.string.settings_engine_default)
            },
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "chooseEngine", "chooseEngine()V", 0, 3),
        )
        val engineSection = SettingsSection(
            icon = R.drawable.ic_refresh,
            title = getString(R.string.section_engine),
            rows = listOf(refreshRow, engineRow),
        )

        val pinRow = SettingsRow(
            icon = R.drawable.ic_lock,
            title = getString(R.string.settings_pin),
            value = getString(
                if (preferences.hasPin()) R.string.settings_on
                else R.string.settings_pin_empty
            ),
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "changePin", "changePin()V", 0, 4),
        )
        val adultRow = SettingsRow(
            icon = R.drawable.ic_adult,
            title = getString(R.string.settings_adult_filter),
            value = getString(
                if (preferences.prefs.getBoolean("hide_adult", false)) R.string.settings_on
                else R.string.settings_off
            ),
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "toggleAdult", "toggleAdult()V", 0, 5),
        )
        val clearRow = SettingsRow(
            icon = R.drawable.ic_trash,
            title = getString(R.string.settings_clear_history),
            destructive = true,
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "clearHistory", "clearHistory()V", 0, 6),
        )
        val securitySection = SettingsSection(
            icon = R.drawable.ic_lock,
            title = getString(R.string.section_security),
            rows = listOf(pinRow, adultRow, clearRow),
        )

        val languageRow = SettingsRow(
            icon = R.drawable.ic_globe,
            title = getString(R.string.language),
            value = LanguageManager.displayName(LanguageManager.currentLanguage(requireContext())),
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "chooseLanguage", "chooseLanguage()V", 0, 7),
        )
        val accountRow = SettingsRow(
            icon = R.drawable.ic_profile,
            title = getString(R.string.section_account),
            subtitle = playlistStore.activePlaylist?.name?.takeIf { it.isNotBlank() }
                ?: playlistStore.providerName,
            onClick = { SettingsActions(this, 4).invoke() },
        )
        val signOutRow = SettingsRow(
            icon = R.drawable.ic_logout,
            title = getString(R.string.settings_logout),
            destructive = true,
            onClick = ActionFunction(0, this, SettingsFragment::class.java, "signOut", "signOut()V", 0, 8),
        )
        val accountSection = SettingsSection(
            icon = R.drawable.ic_squiggle,
            title = getString(R.string.section_preferences),
            rows = listOf(languageRow, accountRow, signOutRow),
        )

        // List order fixes the section indices: 0 engine, 1 security, 2 account.
        val sections = listOf(engineSection, securitySection, accountSection)

        // Rail visible: one rail entry per section and only the selected section's
        // rows; otherwise every section is rendered in full.
        val expanded = binding!!.sectionListExpanded.visibility == View.VISIBLE
        // Both containers are emptied first so repeated rebuilds don't stack duplicate views.
        binding!!.sectionList.removeAllViews()
        binding!!.sectionListExpanded.removeAllViews()
        if (!expanded) {
            for (section in sections) {
                ListUtils.renderSection(binding!!.sectionList, section.title, section.rows)
            }
            return
        }

        // Clamps a stale index into 0..2 before it is used to pick the section.
        selectedIndex = selectedIndex.coerceIn(0, sections.lastIndex)
        val inflater = LayoutInflater.from(requireContext())
        sections.forEachIndexed { index, section ->
            val view = inflater.inflate(R.layout.item_settings_section, binding!!.sectionListExpanded, false)
            // Each rail item must contain chevron, icon and label views; a missing one throws with
            // the resource name.
            val chevron = ViewHelper.findChildViewById(view, R.id.chevron) as ImageView?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.chevron))
            val icon = ViewHelper.findChildViewById(view, R.id.icon) as ImageView?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.icon))
            val label = ViewHelper.findChildViewById(view, R.id.label) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.label))
            val rail = view as LinearLayout
            val selected = index == selectedIndex
            rail.isSelected = selected
            icon.setImageResource(section.icon)
            icon.setColorFilter(if (selected) ThemeColors.accent else ThemeColors.muted)
            label.text = section.title
            label.setTextColor(if (selected) ThemeColors.primary else ThemeColors.muted)
            chevron.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            chevron.setColorFilter(ThemeColors.accent)
            // Tapping the already selected entry does nothing; any other entry rebuilds the screen
            // with the new selection.
            rail.setOnClickListener {
                if (selectedIndex != index) {
                    selectedIndex = index
                    populateSections()
                }
            }
            binding!!.sectionListExpanded.addView(rail)
        }
        // Rows are rendered without a section title because the rail entry already names the
        // section.
        ListUtils.renderSection(binding!!.sectionList, null, sections[selectedIndex].rows)
    }

    private fun refreshCatalogue() {
        // Ignores taps while a refresh is running; setting the flag and rebuilding first shows the
        // refreshing title at once.
        if (refreshing) return
        refreshing = true
        populateSections()
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle scope, so destroying the view cancels it before the
            // rebuild below touches binding.
            StreamSyncRepository(requireContext()).refreshWithStamp(true)
            refreshing = false
            loadCategoryCounts(this@SettingsFragment)
            populateSections()
        }
    }

    private fun chooseEngine() {
        val prefs = requireContext().getSharedPreferences("apex.playback", Context.MODE_PRIVATE)
        val current = prefs.getString("engine", null)
        val engines = PlaybackEngine.entries
        // Cycles to the next engine: an unknown or missing name gives index -1, so the first entry
        // is chosen, and the last entry wraps to index 0 by the modulo.
        val next = engines[(engines.indexOfFirst { it.name == current } + 1) % engines.size]
        prefs.edit().putString("engine", next.name).apply()
        populateSections()
    }

    private fun changePin() {
        // allowEmpty follows hasPin(), so an empty entry is passed on only when a PIN already
        // exists; with no PIN a blank entry is dropped.
        promptPin(R.string.settings_pin, preferences.hasPin()) { pin ->
            preferences.setPin(pin)
            populateSections()
        }
    }

    private fun toggleAdult() {
        // A missing key reads as false, so the first toggle stores true.
        val hidden = preferences.prefs.getBoolean("hide_adult", false)
        preferences.prefs.edit().putBoolean("hide_adult", !hidden).apply()
        populateSections()
    }

    private fun clearHistory() {
        resumeStore.clearHistory()
        // The confirmation toast reuses the row's title string.
        showToast(R.string.settings_clear_history)
    }

    private fun chooseLanguage() {
        val languages = LanguageManager.languages
        val current = LanguageManager.currentLanguage(requireContext())
        // Same cycling rule as the engine: a current language missing from the list gives -1 and
        // selects the first language.
        val next = languages[(languages.indexOf(current) + 1) % languages.size]
        LanguageManager.setLanguage(requireContext(), next)
        populateSections()
    }

    private fun switchTab() {
        // Jump to the account section
        selectedIndex = 2
        populateSections()
    }

    private fun signOut() {
        // The store is signed out first; the host is closed only if it is a ComponentActivity.
        playlistStore.signOut()
        (requireContext() as? ComponentActivity)?.finish()
    }

    fun showToast(messageRes: Int) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, group, false)
        // Each required view is looked up by ID, and a missing one throws a NullPointerException
        // naming its resource.
        val cardView = ViewHelper.findChildViewById(view, R.id.account_card)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.account_card))
        val avatar = ViewHelper.findChildViewById(cardView, R.id.account_logo) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.account_logo))
        val title = ViewHelper.findChildViewById(cardView, R.id.account_name) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.account_name))
        val label = ViewHelper.findChildViewById(cardView, R.id.days_label) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.days_label))
        val countsRow = ViewHelper.findChildViewById(cardView, R.id.days_row) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.days_row))
        val countsText = ViewHelper.findChildViewById(cardView, R.id.days_text) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.days_text))
        val providerRow = ViewHelper.findChildViewById(cardView, R.id.server_row) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.server_row))
        val detail = ViewHelper.findChildViewById(cardView, R.id.server_text) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + cardView.resources.getResourceName(R.id.server_text))
        // The card's child views are grouped into their own binding, which is exposed as content.
        val content = SettingsContentBinding(
            cardView as LinearLayout, avatar, title, label, countsRow, countsText, providerRow, detail
        )
        val back = ViewHelper.findChildViewById(view, R.id.back) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.back))
        val sectionList = ViewHelper.findChildViewById(view, R.id.list) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.list))
        val sectionListExpanded = ViewHelper.findChildViewById(view, R.id.section_rail) as LinearLayout?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.section_rail))
        val version = ViewHelper.findChildViewById(view, R.id.version) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.version))
        // The layout root must be a LinearLayout, or this cast throws.
        val root = view as LinearLayout
        binding = SettingsBinding(root, content, back, sectionList, sectionListExpanded, version)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, since the fragment can outlive its view.
        binding = null
    }
}

/**
 * These three extension properties let the code above read the store's getters as properties.
 */
private val PlaylistStore.activePlaylist get() = getActivePlaylist()
private val PlaylistStore.providerName get() = getProviderName()
private val PlaylistStore.activeLogo get() = getProviderLogo()
