/*
 * Shows episode rows for a detail screen, diffing ContentItem lists through the shared kind-0
 * callback. onCreateViewHolder inflates the row and looks up each required child view in turn,
 * failing with the resource name of the first one that is absent. onBindViewHolder fills the row
 * from the item and the theme colours, then attaches a kind-0 FocusChangeListener and
 * ClickListener. These show the play icon on focus and send clicks back to this adapter's
 * onItemClick. Thumbnails load in the lifecycle scope given to the constructor, and a failed load
 * swaps the image for the episode number.
 */
package app.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.R
import androidx.viewbinding.ViewBindings
import app.detail.databinding.EpisodeRowBinding
import app.images.ImageCallback
import app.model.ContentItem
import app.theme.ThemeColors
import app.web.AppUtils.Companion.loadImage

/**
 * onItemClick is the function ClickListener kind 0 calls with the item bound to the clicked row.
 */
internal class ContentAdapter(
    val lifecycleScope: LifecycleCoroutineScope,
    val onItemClick: (ContentItem) -> Unit,
) : ListAdapter<ContentItem, ContentHolder>(DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131558456, parent, false)
        // Each lookup updates the id that is reported if a required child view is absent
        var missingId = 2131361968
        val number = ViewBindings.findChildViewById<View>(view, 2131361968) as TextView?
        if (number != null) {
            missingId = 2131361969
            val play = ViewBindings.findChildViewById<View>(view, 2131361969) as ImageView?
            if (play != null) {
                missingId = 2131361970
                val description = ViewBindings.findChildViewById<View>(view, 2131361970) as TextView?
                if (description != null) {
                    missingId = 2131361971
                    val title = ViewBindings.findChildViewById<View>(view, 2131361971) as TextView?
                    if (title != null) {
                        missingId = 2131362256
                        val thumbnail = ViewBindings.findChildViewById<View>(view, 2131362256) as ImageView?
                        if (thumbnail != null) {
                            // The row's root must be a LinearLayout, or this cast throws.
                            val layout = view as LinearLayout
                            return ContentHolder(this, EpisodeRowBinding(layout, number, play, description, title, thumbnail))
                        }
                    }
                }
            }
        }
        // This is reached only after some lookup returned null, and missingId then holds the id
        // that lookup used, so the message names the first absent view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        val item = getItem(position)
        // Items without episodeNum are numbered by position from 1, so the third row with no
        // number shows 3.
        val episodeNumber = item.episodeNum ?: (position + 1)
        // A blank name falls back to the episode_n string formatted with that same number.
        val name = item.name.takeUnless { it.isBlank() }
            ?: holder.binding.root.context.getString(R.string.episode_n, episodeNumber)
        holder.binding.title.apply {
            text = name
            setTextColor(ThemeColors.textPrimary)
        }
        holder.binding.number.apply {
            text = episodeNumber.toString()
            setTextColor(ThemeColors.textSecondary)
        }

        // The number doubles as the thumbnail's placeholder: it is shown only when there is no
        // image URL or the image fails to load.
        val noImage = item.imageUrl.isNullOrBlank()
        holder.binding.thumbnail.apply {
            visibility = if (noImage) View.GONE else View.VISIBLE
        }
        holder.binding.number.visibility = if (noImage) View.VISIBLE else View.GONE
        if (!noImage) {
            holder.binding.thumbnail.loadImage(
                item.imageUrl,
                holder.adapter.lifecycleScope,
                callback = object : ImageCallback {
                    override fun onResult(loaded: Boolean) {
                        // On success the visibility set above stays; on failure the row falls back
                        // to the number, exactly as if no URL had been given.
                        if (loaded) return
                        holder.binding.thumbnail.visibility = View.GONE
                        holder.binding.number.visibility = View.VISIBLE
                    }
                }
            )
        }

        holder.binding.description.apply {
            text = item.description.orEmpty()
            // A null or blank description is hidden, so it leaves no empty gap in the row.
            visibility = if (item.description.isNullOrBlank()) View.GONE else View.VISIBLE
            setTextColor(ThemeColors.textSecondary)
        }
        holder.binding.play.apply {
            setColorFilter(ThemeColors.iconTint)
            // The icon follows the row's current focus, so a recycled row that is already focused
            // keeps it visible. INVISIBLE keeps its space, so the row does not shift when focus
            // toggles.
            visibility = if (holder.binding.root.isFocused) View.VISIBLE else View.INVISIBLE
        }

        // New listeners replace the previous item's on every bind, so a click always carries the
        // item now shown.
        holder.binding.root.onFocusChangeListener = FocusChangeListener(holder, 0)
        holder.binding.root.setOnClickListener(ClickListener(holder.adapter, 0, item))
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        val DIFF_CALLBACK = ContentDiffCallback(0) as DiffUtil.ItemCallback<ContentItem>
    }
}
