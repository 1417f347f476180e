/*
 * Holds one card row for ItemListAdapter. It uses the card binding's root as the item view and
 * keeps the binding so the card's child views can be reached later.
 */
package app.player2;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CardBinding;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
   public final ItemListAdapter owner;
   public final CardBinding binding;

   public ItemViewHolder(final ItemListAdapter owner, final CardBinding binding) {
      super(binding.root);
      this.owner = owner;
      this.binding = binding;
   }
}
