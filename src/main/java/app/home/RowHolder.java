/*
 * Pairs a RenewalNoteAdapter with a RenewalNoteBinding for one row view (RenewalNoteAdapter's
 * nested RowHolder is the one in use).
 */
package app.home;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.binding.RenewalNoteBinding;

public final class RowHolder extends RecyclerView.ViewHolder {
    public final RenewalNoteAdapter owner;
    public final RenewalNoteBinding binding;

    public RowHolder(RenewalNoteAdapter owner, RenewalNoteBinding binding) {
        // The binding's root must be a LinearLayout, otherwise this cast throws.
        super((LinearLayout) binding.root);
        this.owner = owner;
        this.binding = binding;
    }
}
