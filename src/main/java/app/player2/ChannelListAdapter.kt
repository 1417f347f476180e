package app.player2

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.theme.ThemeColors

/**
 * Lists groups and reports the tapped group's index through listener; the row at selectedIndex is
 * drawn in the selected colour.
 */
class ChannelListAdapter(
    @JvmField val listener: (Int) -> Unit
) : RecyclerView.Adapter<ChannelListAdapter.Holder>() {

    var items: List<PlayerGroup> = emptyList()
    var selectedIndex: Int = 0

    class Holder(val binding: TrackBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_track, parent, false) as TextView
        return Holder(TrackBinding(v))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.title.text = item.name
        holder.binding.title.setTextColor(if (position == selectedIndex) ThemeColors.highlight else ThemeColors.text)

        // Focus tracks focused index
        // The position is read from the holder when focus arrives, because the row may be rebound
        // to another position after this bind. Focus only records selectedIndex; colours follow on
        // the next bind.
        holder.binding.root.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && holder.adapterPosition != RecyclerView.NO_POSITION) {
                selectedIndex = holder.adapterPosition
            }
        }

        holder.binding.root.setOnClickListener { listener.invoke(holder.bindingAdapterPosition) }
    }
}
