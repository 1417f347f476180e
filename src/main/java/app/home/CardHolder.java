/*
 * Pairs a ShelfListAdapter with a ShelfRowBinding for one shelf row (ShelfListAdapter.CardHolder
 * is the one in use).
 */
package app.home;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ShelfRowBinding;

public final class CardHolder extends RecyclerView.ViewHolder {
    public final ShelfListAdapter owner;
    public final ShelfRowBinding binding;

    public CardHolder(ShelfListAdapter owner, ShelfRowBinding binding) {
        // The binding's root must be a LinearLayout, otherwise this cast throws.
        super((LinearLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}
