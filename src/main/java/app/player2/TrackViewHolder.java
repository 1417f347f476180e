/*
 * View holder for ChannelListAdapter rows. It keeps the adapter and the row binding together with
 * the TextView used as its item view.
 */
package app.player2;

import androidx.recyclerview.widget.RecyclerView;

public final class TrackViewHolder extends RecyclerView.ViewHolder {
   public final ChannelListAdapter owner;
   public final TrackBinding binding;

   public TrackViewHolder(final ChannelListAdapter owner, final TrackBinding view) {
      // The row's TextView becomes the holder's item view.
      super(view.value);
      this.owner = owner;
      this.binding = view;
   }
}
