package app.player2;

import android.view.View;
import android.view.ViewTreeObserver;

import databinding.FragmentPlayerBinding;

public final class FocusChangeWatcher implements ViewTreeObserver.OnGlobalFocusChangeListener {
   public final PlayerFragment owner;

   public FocusChangeWatcher(final PlayerFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onGlobalFocusChanged(final View oldFocus, final View newFocus) {
      final PlayerFragment owner = this.owner;
      final FragmentPlayerBinding binding = owner.getBinding();
      // Focus moving within visible controls restarts the 4.5 s hide timer unless the seek bar is
      // being scrubbed (as in setControlsVisible); removing first keeps only one hide pending.
      if (binding != null && newFocus != null && newFocus != binding.root && binding.
              controlsPanel.getVisibility() == View.VISIBLE && !owner.getScrubbing()) {
         owner.handler.removeCallbacks(owner.hideControlsRunnable);
         owner.handler.postDelayed(owner.hideControlsRunnable, 4500L);
      }
   }
}
