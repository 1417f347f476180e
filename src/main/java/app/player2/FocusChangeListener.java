/*
 * When a track row gains focus, finds that row's position within the adapter it is bound to and
 * passes it to the owning ChannelListAdapter's listener. Losing focus does nothing.
 */
package app.player2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class FocusChangeListener implements View.OnFocusChangeListener {
   public final ChannelListAdapter owner;
   public final TrackViewHolder holder;

   public FocusChangeListener(final ChannelListAdapter owner, final TrackViewHolder holder) {
      this.owner = owner;
      this.holder = holder;
   }

   @Override
   public void onFocusChange(final View view, final boolean hasFocus) {
      if (hasFocus) {
         final RecyclerView.ViewHolder viewHolder = this.holder;
         // Position of the holder within the adapter it is bound to, or -1.
         int position = -1;
         final RecyclerView.Adapter<? extends RecyclerView.ViewHolder> bindingAdapter = viewHolder.getBindingAdapter();
         if (bindingAdapter != null) {
            // The RecyclerView that shows the holder is the parent of its item view.
            final RecyclerView recyclerView = viewHolder.itemView.getParent() instanceof RecyclerView
                    ? (RecyclerView) viewHolder.itemView.getParent() : null;
            if (recyclerView != null) {
               final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  // Position in the RecyclerView's top-level adapter. With nested adapters this
                  // can differ from the bound adapter's position, which
                  // findRelativeAdapterPositionIn converts it to.
                  final int globalPosition = recyclerView.getChildAdapterPosition(viewHolder.itemView);
                  // When the holder has no position here, position stays -1.
                  if (globalPosition != -1) {
                     position = adapter.findRelativeAdapterPositionIn(
                             bindingAdapter, viewHolder, globalPosition);
                  }
               }
            }
         }
         // The listener is also called with -1 when any lookup step fails.
         this.owner.listener.invoke(position);
      }
   }
}
