/*
 * Pairs a RenewalNoteAdapter with a RowBinding for one row view.
 */
package app.home;

import android.widget.LinearLayout;

import bindings.RowBinding;

import i1.k0_2;

public final class RowHolder extends k0_2 {
    public final RenewalNoteAdapter owner;
    public final RowBinding binding;

    public RowHolder(RenewalNoteAdapter owner, RowBinding binding) {
        // The binding's root must be a LinearLayout, otherwise this cast throws.
        super((LinearLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}
