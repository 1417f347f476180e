/*
 * Builds the playlist picker from PlaylistStore, inflating one row per playlist with name,
 * subtitle, logo, count and an active marker. Row taps go to PlaylistItemClickListener kind 0,
 * delete taps go to ClickListener kind 6 with that playlist, and the add button goes to
 * DialogButtonListener kind 3. RemovePlaylistListener reads playlistStore and getParentSettings
 * from here, so its follow-up navigation runs only when the dialog is shown from a
 * SettingsFragment.
 */
package app.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.browse.DialogButtonListener
import app.data2.PlaylistStore
import app.detail.ClickListener
import app.theme.ThemeColors
import app.ui.ViewHelper
import app.web.AppUtils

/**
 * Dialog that lists the saved playlists and marks the active one; tapping another one makes it active.
 */
class PlaylistsDialogFragment : DialogFragment() {

    /**
     * Created on first use, which must come after attach because requireContext throws otherwise;
     * other listeners reach the store through this property.
     */
    val playlistStore by lazy { PlaylistStore(requireContext()) }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated with no parent because the view becomes the AlertDialog's content through
        // setView.
        val view = LayoutInflater.from(requireContext()).inflate(2131558432, null, false)
        // Each required view is looked up by id, and a missing one throws a NullPointerException
        // that names the resource.
        val addButton = ViewHelper.findChildViewById(view, 2131361865) as TextView?
            ?: throw missingView(view, 2131361865)
        val title = ViewHelper.findChildViewById(view, 2131361942) as TextView?
            ?: throw missingView(view, 2131361942)
        val list = ViewHelper.findChildViewById(view, 2131362142) as LinearLayout?
            ?: throw missingView(view, 2131362142)
        val container = view as LinearLayout
        title.setTextColor(ThemeColors.textPrimary)
        addButton.setTextColor(ThemeColors.accent)
        addButton.setOnClickListener(DialogButtonListener(3, this@PlaylistsDialogFragment))

        val inflater = LayoutInflater.from(requireContext())
        // Read once, so the active marker and each row's listener reflect the active id at build
        // time, not later changes.
        val activeId = playlistStore.getActiveId()
        for (playlist in playlistStore.getPlaylists()) {
            // Inflated against list with attachToRoot false so its layout params come from the
            // container, and addView later appends it at the end.
            val item = inflater.inflate(2131558459, list, false)
            val activeIndicator = ViewHelper.findChildViewById(item, 2131361862) as View?
                ?: throw missingView(item, 2131361862)
            val icon = ViewHelper.findChildViewById(item, 2131362140) as ImageView?
                ?: throw missingView(item, 2131362140)
            val countText = ViewHelper.findChildViewById(item, 2131362141) as TextView?
                ?: throw missingView(item, 2131362141)
            val nameText = ViewHelper.findChildViewById(item, 2131362143) as TextView?
                ?: throw missingView(item, 2131362143)
            val subtitleText = ViewHelper.findChildViewById(item, 2131362144) as TextView?
                ?: throw missingView(item, 2131362144)
            val deleteButton = ViewHelper.findChildViewById(item, 2131362165) as ImageView?
                ?: throw missingView(item, 2131362165)
            val row = ViewHelper.findChildViewById(item, 2131362264) as LinearLayout?
                ?: throw missingView(item, 2131362264)
            val itemLayout = item as LinearLayout

            activeIndicator.visibility = if (playlist.id != activeId) View.INVISIBLE else View.VISIBLE
            val name = playlist.name
            val nameBlank = name.isNullOrBlank()
            val username = playlist.username
            // A blank name falls back to the username, then to the server URL.
            nameText.text = if (nameBlank) username.ifBlank { playlist.server } else name
            nameText.setTextColor(ThemeColors.textPrimary)
            // A null username shows as empty text, and a blank one also hides the subtitle, though
            // INVISIBLE keeps its space.
            subtitleText.text = username ?: ""
            subtitleText.visibility = if (username != null && !username.isBlank()) View.VISIBLE else View.INVISIBLE
            subtitleText.setTextColor(ThemeColors.textSecondary)
            // A default icon is set first; a logo load is then requested only for a non-blank URL,
            // scoped to this fragment's lifecycleScope.
            icon.setImageResource(2131230958)
            playlist.logoUrl?.takeIf { !it.isBlank() }?.let {
                AppUtils.loadImage(icon, it, lifecycleScope)
            }
            // A null count hides the count text; otherwise count both picks the plural form and
            // fills its format argument.
            val count = playlist.displayCount()
            countText.visibility = if (count == null) View.INVISIBLE else View.VISIBLE
            if (count != null) {
                countText.text = resources.getQuantityString(2131689472, count, count)
            }
            row.setOnClickListener(PlaylistItemClickListener(this, playlist, activeId, 0))
            deleteButton.setColorFilter(-2520960)
            deleteButton.setOnClickListener(ClickListener(this, 6, playlist))
            list.addView(itemLayout)
        }

        val dialog = ViewHelper.alertBuilder(this).setView(container).create()
        ViewHelper.styleDialog(dialog, null)
        return dialog
    }

    /**
     * Null unless the parent fragment is a SettingsFragment, as it is when the dialog is shown
     * through that fragment's childFragmentManager.
     */
    fun getParentSettings(): SettingsFragment? = parentFragment as? SettingsFragment

    /**
     * Builds the exception but does not throw it; getResourceName itself throws if the id is
     * unknown to the resources.
     */
    private fun missingView(root: View, id: Int): NullPointerException {
        val resourceName = root.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $resourceName")
    }
}
