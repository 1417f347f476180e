package app.player2;

import T1.CardBinding;
import i1.ViewHolderBase;

public final class ItemViewHolder extends ViewHolderBase {
   public final ItemListAdapter owner;
   public final CardBinding binding;

   public ItemViewHolder(final ItemListAdapter owner, final CardBinding binding) {
      // The card's root view becomes the holder's item view.
      super(binding.root);
      this.owner = owner;
      this.binding = binding;
   }
}
