/*
 * Pairs a ShelfListAdapter with a HomeBinding for one card view.
 */
package app.home;

import android.widget.LinearLayout;

import i1.k0_2;

import views.HomeBinding;

public final class CardHolder extends k0_2 {
    public final ShelfListAdapter owner;
    public final HomeBinding binding;

    public CardHolder(ShelfListAdapter owner, HomeBinding binding) {
        // The binding's root must be a LinearLayout, otherwise this cast throws.
        super((LinearLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}
