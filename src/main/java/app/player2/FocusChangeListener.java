package app.player2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import i1.RecyclerAdapter;
import i1.ViewHolderBase;

public final class FocusChangeListener implements View.OnFocusChangeListener {
   public final ChannelListAdapter owner;
   public final TrackViewHolder holder;

   public FocusChangeListener(final ChannelListAdapter owner, final TrackViewHolder holder) {
      this.owner = owner;
      this.holder = holder;
   }

   @Override
   public void onFocusChange(final View view, final boolean b) {
      // Only gaining focus is reported; losing focus does nothing.
      if (b) {
         final ViewHolderBase viewHolder = this.holder;
         // Position of the holder within the adapter it is bound to, or -1.
         int position = -1;
         final RecyclerAdapter bindingAdapter = viewHolder.bindingAdapter;
         if (bindingAdapter != null) {
            final RecyclerView recyclerView = viewHolder.ownerRecyclerView;
            if (recyclerView != null) {
               final RecyclerAdapter adapter = recyclerView.getAdapter();
               if (adapter != null) {
                  final int globalPosition = viewHolder.ownerRecyclerView.F(viewHolder);
                  if (globalPosition != -1) {
                     // Converts the RecyclerView-wide position into one relative to the holder's
                     // own adapter.
                     position = adapter.findRelativeAdapterPositionIn(
                             viewHolder.bindingAdapter, viewHolder, globalPosition);
                  }
               }
            }
         }
         // The listener receives -1 whenever the holder is unbound, detached or not yet laid out.
         this.owner.listener.invoke(position);
      }
   }
}
