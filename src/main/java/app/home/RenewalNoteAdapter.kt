/*
 * Shows at most one row, a renewal notice, and nothing while renewal is null. Binding draws a
 * rounded, outlined card in an opaque form of the theme surface colour. It picks the message from
 * the note wording or from day-count strings, and shows the button only when a whatsapp value
 * exists. Assigning renewal calls no notify method, so the row only appears or changes once the
 * adapter is notified.
 */
package app.home

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.RenewalNoteBinding
import app.core.AppUtils
import app.detail.ClickListener
import app.theme.ThemeColors
import com.cytavex.tv.R

class RenewalNoteAdapter(
    val actions: SlideActionFunction,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var renewal: RenewalBanner? = null

    /**
     * One row when a banner is set, otherwise zero, so the list collapses entirely without a
     * banner.
     */
    override fun getItemCount() = if (renewal != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = RenewalNoteBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RowHolder(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as RowHolder
        val r = renewal ?: return
        val b = h.binding
        val ctx = b.root.context
        // A fresh drawable is built on every bind, so a recycled row never keeps an earlier
        // background.
        b.container.background = GradientDrawable().apply {
            val c = ThemeColors.surface
            // ORing in 0xFF000000 sets every alpha bit, so the card is fully opaque whatever alpha
            // the theme surface colour carries.
            setColor(
                AppUtils.colorChannel(c, 16) or 0xFF000000.toInt() or
                    AppUtils.colorChannel(c, 8) or AppUtils.colorChannel(c, 0),
            )
            setCornerRadius(16f * ctx.resources.displayMetrics.density)
            // The stroke is 1dp truncated to whole pixels but never below 1px; at density 0.75 the
            // product truncates to 0 and is raised to 1.
            setStroke((1 * ctx.resources.displayMetrics.density).toInt().coerceAtLeast(1), 0x73C8871F)
        }
        b.message.setTextColor(ThemeColors.textPrimary)
        val note = r.note
        val days = r.days
        // Custom wording wins unless it needs a {days} count that is not positive. "{days} left"
        // with days 3 gives "3 left", but with days 0 it falls through to the expired string.
        b.message.text = when {
            note.wording.isNotEmpty() && (days > 0 || !note.wording.contains("{days}")) ->
                note.wording.replace("{days}", days.toString())
            days <= 0 -> ctx.getString(R.string.renewal_expired)
            days == 1 -> ctx.getString(R.string.renewal_tomorrow)
            days == 2 -> ctx.getString(R.string.renewal_two_days)
            else -> ctx.getString(R.string.renewal_days, days)
        }
        // The click listener below is still set when whatsapp is null, but the button is then gone
        // and cannot be pressed.
        b.button.visibility = if (r.whatsapp != null) View.VISIBLE else View.GONE
        b.button.text = note.caption.ifEmpty { ctx.getString(R.string.renewal_button) }
        val whatsapp = r.whatsapp
        b.button.setOnClickListener(ClickListener(whatsapp, 2, h.owner))
    }

    private class RowHolder(
        val owner: RenewalNoteAdapter,
        val binding: RenewalNoteBinding,
    ) : RecyclerView.ViewHolder(binding.root)
}
