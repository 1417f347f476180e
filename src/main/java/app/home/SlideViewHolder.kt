/*
 * Renders one carousel slide at a time and drives its timing. A Picture item shows a wide backend
 * image with an optional button and no favourite. Any other item is treated as a TitleItem and
 * shows a content poster, a year and category line, a details button and a favourite tint. A
 * main-looper Handler posts autoAdvance after six seconds. The scheduled flag stops a second post
 * while one is pending, and the adapter clears it on detach.
 */
package app.home

import android.graphics.Shader
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.HomeSlideBinding
import app.detail.FocusChangeListener
import app.effects.BlurEffects
import app.theme.ThemeColors
import app.util.AutoAdvance
import app.web.ImageLoader
import com.cytavex.tv.R

class SlideViewHolder(
    @JvmField
    val owner: SlideCarouselAdapter,
    @JvmField
    val binding: HomeSlideBinding,
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Bound to the main looper, so the posted step runs on the UI thread where views can be
     * changed.
     */
    val handler = Handler(Looper.getMainLooper())
    val slideWidth = binding.root.resources.getDimensionPixelSize(R.dimen.bounds_item_thumb_width)
    val slideHeight = binding.root.resources.getDimensionPixelSize(R.dimen.bounds_item_thumb_height)

    init {
        binding.headline.setTextColor(ThemeColors.textPrimary)
        binding.line.setTextColor(ThemeColors.textMuted)
        binding.button.setTextColor(ThemeColors.textPrimary)
        binding.button.setOnClickListener(SlideClickListener(this, owner, 0))
        binding.favourite.setOnClickListener(SlideClickListener(this, owner, 1))
        // One listener instance is shared by both buttons.
        val focusListener = FocusChangeListener(this, 1)
        binding.button.onFocusChangeListener = focusListener
        binding.favourite.onFocusChangeListener = focusListener
    }

    val autoAdvance = AutoAdvance(7, this)

    @JvmField
    var items: Any = emptyList<HomeItem>()
    /**
     * Set when a post is made. The adapter resets it on detach, together with removing the
     * callback.
     */
    var scheduled = false
    @JvmField
    var currentIndex = 0

    /**
     * Marks the dot at currentIndex as active. It is three dots wide and accent-tinted, so with a
     * 8px dot it becomes 24px while the others stay 8px.
     */
    fun updateIndicators() {
        val dots = binding.indicators
        val dotSize = dots.resources.getDimensionPixelSize(R.dimen.bounded_bar_gap)
        // Walks the existing dot views, so the dots must already have been built by the adapter
        // for the current list.
        for (i in 0 until dots.childCount) {
            val dot = dots.getChildAt(i)
            val active = i == currentIndex
            val p = dot.layoutParams as LinearLayout.LayoutParams
            p.width = if (active) dotSize * 3 else dotSize
            dot.layoutParams = p
            val d = dot.background
            d.setTint(if (active) ThemeColors.accent else ThemeColors.inactive)
        }
        dots.requestLayout()
    }

    /**
     * Posts only when nothing is pending, there are at least two slides, and no view inside the
     * slide has focus. This keeps the carousel from moving while a button is focused.
     */
    fun scheduleAutoAdvance() {
        if (!scheduled) {
            val slides = items
            val size = (slides as List<*>).size
            val hasFocus = binding.root.findFocus() != null
            if (size > 1 && !hasFocus) {
                scheduled = true
                handler.postDelayed(autoAdvance, 6_000L)
            }
        }
    }

    fun bindSlide(position: Int) {
        // A position outside the list returns without changing currentIndex or the dots.
        val item = (items as List<*>).getOrNull(position) as HomeItem? ?: return
        currentIndex = position
        val adapter = owner
        if (item !is Picture) {
            // Every non-Picture item is cast to TitleItem, so any other HomeItem type throws here.
            val titleItem = item as TitleItem
            binding.picture.visibility = View.VISIBLE
            // Size is set again on each bind because a Picture slide reshapes the same reused
            // view. This relies on the inflated layout having layout params.
            binding.picture.layoutParams = binding.picture.layoutParams!!.apply {
                width = slideWidth
                height = slideHeight
            }
            binding.favourite.visibility = View.VISIBLE
            binding.headline.visibility = View.VISIBLE
            binding.button.visibility = View.VISIBLE
            binding.button.setText(R.string.details)
            binding.button.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_action_menu, 0, 0, 0)
            val contentItem = titleItem.item
            binding.headline.text = contentItem.name
            // A blank category is dropped, and so is any null part. If both parts are missing, the
            // text is empty and the line is hidden below.
            val parts = arrayOf(
                contentItem.year,
                contentItem.categoryName?.takeIf {
                    var r = true
                    if (it.isBlank()) r = false
                    r
                },
            )
            // Parts are joined by a middle dot with two spaces on each side.
            val string = parts.filterNotNull().joinToString("  " + Typography.middleDot + "  ")
            binding.line.text = string
            binding.line.visibility =
                if (binding.line.text.isNotBlank()) View.VISIBLE else View.GONE
            ImageLoader.loadImage(
                binding.picture,
                contentItem.imageUrl,
                adapter.lifecycleOwner,
                fitVertical = true,
            )
            ImageLoader.loadImage(binding.backdrop, contentItem.imageUrl, adapter.lifecycleOwner)
            // Render effects exist only from API 31, so older devices show the backdrop without
            // blur.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                binding.backdrop.setRenderEffect(BlurEffects.create(Shader.TileMode.CLAMP))
            }
            // The tint shows favourite state: accent when it is a favourite, primary text colour
            // otherwise.
            binding.favourite.setColorFilter(
                if (adapter.isFavourite(contentItem)) {
                    ThemeColors.accent
                } else {
                    ThemeColors.textPrimary
                },
            )
        } else {
            val picture = item
            binding.picture.visibility = View.VISIBLE
            // The width is derived at 16:9 from the fixed height; a height of 270 gives 270 * 16 /
            // 9 = 480.
            binding.picture.layoutParams = binding.picture.layoutParams!!.apply {
                height = slideHeight
                width = height * 16 / 9
            }
            ImageLoader.loadWideImage(
                binding.picture,
                picture.slide.picture,
                adapter.lifecycleOwner,
            )
            // Picture slides carry no content item, so there is nothing to favourite.
            binding.favourite.visibility = View.GONE
            binding.line.text = picture.slide.line
            binding.headline.text = picture.slide.headline
            binding.headline.visibility = if (picture.slide.headline.isNotEmpty()) View.VISIBLE else View.GONE
            binding.line.visibility = if (picture.slide.line.isNotEmpty()) View.VISIBLE else View.GONE
            binding.button.visibility = if (picture.button != null) View.VISIBLE else View.GONE
            // Empty text for a missing label; the button is already gone in that case.
            binding.button.text = picture.button ?: ""
            // Clears the menu icon a title slide may have left on this button.
            binding.button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            ImageLoader.loadWideImage(binding.backdrop, picture.slide.picture, adapter.lifecycleOwner)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                binding.backdrop.setRenderEffect(BlurEffects.create(Shader.TileMode.CLAMP))
            }
        }
        // Runs after currentIndex is updated, so the active dot matches the slide just shown.
        updateIndicators()
    }
}
