/*
 * Binds content items into list cards that show a title, either an episode-number badge or a
 * poster image, a selection marker and a progress bar. onCreateViewHolder inflates the card and
 * gathers its child views into a CardBinding, and onBindViewHolder fills that binding from the
 * item at the given position. The selected item and progressOf are read on every bind.
 */
package app.player2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import app.R
import app.databinding.CardBinding
import app.detail.ClickListener
import app.detail.ContentDiffCallback
import app.model.ContentItem
import app.theme.ThemeColors
import app.web.AppUtils

internal class ItemListAdapter(
    private val scope: LifecycleCoroutineScope,
    val onItemClick: (ContentItem) -> Unit,
    private val progressOf: PlayerFunction,
) : ListAdapter<ContentItem, ItemViewHolder>(DIFF_CALLBACK) {
    /**
     * Matched by id and media type when binding; changing it repaints nothing until the rows are
     * rebound.
     */
    var selected: ContentItem? = null

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        val card = holder.binding
        val context = card.root.context
        // Falls back to the one-based position, so the third row with no episode number shows 3.
        val itemNumber = item.episodeNum ?: position + 1
        // A blank name becomes the formatted episode label when an episode number exists,
        // otherwise a dash.
        val itemName = item.name.takeIf { it.isNotBlank() }
            ?: if (item.episodeNum != null) context.getString(R.string.episode_eo, itemNumber) else "\u2014"

        card.title.text = itemName

        // Only an episode without an image URL shows the number badge; an item that is not an
        // episode keeps the poster even with no URL.
        val hasPoster = item.episodeNum == null || !item.imageUrl.isNullOrBlank()
        card.episodeNumber.visibility = if (hasPoster) View.GONE else View.VISIBLE
        card.episodeNumber.text = itemNumber.toString()

        // Poster visibility follows the badge, so exactly one of the two is shown, and the image
        // is loaded only when the poster is.
        card.poster.visibility = if (card.episodeNumber.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (card.poster.visibility == View.VISIBLE) {
            AppUtils.loadImage(
                view = card.poster,
                url = item.imageUrl,
                scope = holder.owner.scope,
            )
        }

        // A null selection yields false, so no row is highlighted.
        val isSelected = holder.owner.selected?.let { it.id == item.id && it.mediaType == item.mediaType } == true
        val textColor = if (isSelected) ThemeColors.highlight else ThemeColors.text
        card.title.setTextColor(textColor)
        card.selectionDot.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        card.selectionDot.setColorFilter(ThemeColors.highlight)

        // Progress is clamped to 0..1, so 1.4 becomes 1; a NaN passes the clamp unchanged but
        // still hides the bar, as 0 does.
        val fraction = (holder.owner.progressOf(item) as Number).toFloat().coerceIn(0f, 1f)
        card.progressBar.visibility = if (!(fraction > 0f)) View.GONE else View.VISIBLE
        val lp = card.progressSpacer.layoutParams as LinearLayout.LayoutParams
        lp.weight = fraction
        // Assigning the params back makes the spacer lay out again with the new weight; changing
        // the weight alone does not.
        card.progressSpacer.layoutParams = lp
        card.root.setOnClickListener(
            ClickListener(
                target = holder.owner,
                kind = 4,
                item = item,
            ),
        )
    }

    /**
     * Each required child is looked up by ID, and a missing one throws with its resource name; the
     * root must be a LinearLayout for the cast on return.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.card_m3, parent, false)
        val poster: ImageView = ViewBindings.findChildViewById(view, R.id.poster) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.poster)),
        )
        val number: TextView = ViewBindings.findChildViewById(view, R.id.episodeNumber) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.episodeNumber)),
        )
        val selectionDot: ImageView = ViewBindings.findChildViewById(view, R.id.selectionDot) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.selectionDot)),
        )
        val spacer: View = ViewBindings.findChildViewById(view, R.id.progressSpacer) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.progressSpacer)),
        )
        val progressBar: LinearLayout = ViewBindings.findChildViewById(view, R.id.progressBar) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.progressBar)),
        )
        val title: TextView = ViewBindings.findChildViewById(view, R.id.title) ?: throw NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(R.id.title)),
        )
        return ItemViewHolder(this, CardBinding(view as LinearLayout, poster, number, selectionDot, spacer, progressBar, title))
    }

    private companion object {
        // Kind 3 compares ContentItems by id and media type; the callback is typed for Any.
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = ContentDiffCallback(3) as DiffUtil.ItemCallback<ContentItem>
    }
}
