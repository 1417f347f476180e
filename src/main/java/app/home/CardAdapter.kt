/*
 * Shows ContentItem entries as video cards in a RecyclerView, diffed through the shared
 * DIFF_CALLBACK. onCreateViewHolder inflates the card, checks each required child view and wraps
 * them in a VideoCardBinding for CardViewHolder, which sizes the card once. A full bind clears
 * leftover focus effects, then sets text, poster, favourite mark, progress and both click
 * listeners. A bind carrying FAVOURITE_PAYLOAD goes only through holder.bindProgress. The
 * isFavourite and progressOf callbacks are read at bind time.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBindings
import app.databinding.VideoCardBinding
import app.detail.ClickListener
import app.detail.ContentDiffCallback
import app.web.AppUtils.Companion.loadImage
import app.model.ContentItem
import app.model.ContentStyle
import app.theme.ThemeColors
import com.cytavex.tv.R

/**
 * Adapter for video cards. Binds poster + title (+ subtitle) + favourite mark + progress bar.
 * Supports partial binds: a payload of [FAVOURITE_PAYLOAD] only refreshes the progress bar.
 *
 *  - [style]           card aspect: portrait or wide.
 *  - [progressOf]      watch progress for the poster bar; the bar shows only above 0.
 *  - [widthOverride]   fixed pixel width, which also adds a bottom margin; null = use the style's dimen.
 */
class CardAdapter(
    val style: ContentStyle,
    val scope: LifecycleCoroutineScope,
    val onClick: (ContentItem) -> Unit,
    val onLongClick: (ContentItem) -> Unit,
    val isFavourite: (ContentItem) -> Boolean,
    val progressOf: (ContentItem) -> Float,
    val widthOverride: Int?
) : ListAdapter<ContentItem, CardViewHolder>(DIFF_CALLBACK) {

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val item = getItem(position)
        val b = holder.binding
        val v = b.root

        // A recycled card may still be animating, scaled or raised from its previous item;
        // resetting here keeps the new item from starting in that state.
        v.animate().cancel(); v.scaleX = 1f; v.scaleY = 1f; v.translationZ = 0f

        b.title.text = item.name
        b.title.setTextColor(ThemeColors.titleColor)

        // Year wins over category: year "2021" with category "Drama" shows "2021"; a null year
        // shows "Drama"; both null give an empty string.
        val subtitle = (item.year ?: item.categoryName).orEmpty()
        b.subtitle.text = subtitle
        // INVISIBLE, not GONE, keeps the subtitle's space so cards with and without one stay the
        // same height.
        b.subtitle.visibility = if (subtitle.isBlank()) View.INVISIBLE else View.VISIBLE
        b.subtitle.setTextColor(ThemeColors.subtitleColor)

        b.poster.loadImage(item.imageUrl, scope = scope)

        b.favouriteMark.visibility = if (isFavourite(item)) View.VISIBLE else View.GONE
        b.favouriteMark.setColorFilter(ThemeColors.accentColor)
        holder.bindProgress(item)

        v.setOnClickListener(ClickListener(this, 1, item))
        v.setOnLongClickListener(FavouriteLongClickListener(this, item, holder))
    }

    /**
     * The payload is matched by identity against the single FAVOURITE_PAYLOAD object; an empty
     * list, or one without it, leads to a full bind.
     */
    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.contains(FAVOURITE_PAYLOAD)) holder.bindProgress(getItem(position))
        else onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // Passing parent with attachToRoot false gives the root the RecyclerView's layout params,
        // which CardViewHolder casts to MarginLayoutParams.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.video_card, parent, false)

        val posterId = R.id.poster; val posterFrameId = R.id.posterFrame; val favouriteMarkId = R.id.favouriteMark
        val progressRowId = R.id.progressRow; val progressBarId = R.id.progressBar; val subtitleId = R.id.subtitle
        val titleId = R.id.title

        // Looks up the card's child views; the first missing one is reported by its resource name.
        val missingId = run {
            val poster = ViewBindings.findChildViewById<View>(itemView, posterId) as ImageView? ?: return@run posterId
            ViewBindings.findChildViewById<View>(itemView, posterFrameId) as FrameLayout? ?: return@run posterFrameId
            val favouriteMark = ViewBindings.findChildViewById<View>(itemView, favouriteMarkId) as ImageView? ?: return@run favouriteMarkId
            val progressRow = ViewBindings.findChildViewById<View>(itemView, progressRowId) ?: return@run progressRowId
            val progressBar = ViewBindings.findChildViewById<View>(itemView, progressBarId) as LinearLayout? ?: return@run progressBarId
            val subtitle = ViewBindings.findChildViewById<View>(itemView, subtitleId) as TextView? ?: return@run subtitleId
            val title = ViewBindings.findChildViewById<View>(itemView, titleId) as TextView? ?: return@run titleId
            // This return leaves onCreateViewHolder itself, so the code after the run block runs
            // only when a lookup failed and missingId holds that view's id.
            return CardViewHolder(this, VideoCardBinding(
                itemView as LinearLayout,
                poster,
                favouriteMark,
                progressRow,
                progressBar,
                subtitle,
                title,
            ))
        }
        val resourceName = itemView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        /**
         * A plain Any() equals only itself, so no other payload object can trigger the
         * progress-only bind.
         */
        val FAVOURITE_PAYLOAD = Any()

        @Suppress("UNCHECKED_CAST")
        internal val DIFF_CALLBACK = ContentDiffCallback(1) as DiffUtil.ItemCallback<ContentItem>
    }
}
