package app.player2;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TrackViewHolder extends RecyclerView.ViewHolder {
   public final ChannelListAdapter owner;
   public final ViewRef binding;

   public TrackViewHolder(final ChannelListAdapter owner, final ViewRef view) {
      // view.value must be a TextView; it becomes the holder's item view.
      super((TextView) view.value);
      this.owner = owner;
      this.binding = view;
   }
}
