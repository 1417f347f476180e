package app.player2;

import android.view.View;
import android.view.ViewTreeObserver;

import T1.PlayerBinding;

public final class FocusChangeWatcher implements ViewTreeObserver.OnGlobalFocusChangeListener {
   public final PlayerFragment owner;

   public FocusChangeWatcher(final PlayerFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onGlobalFocusChanged(final View view, final View view2) {
      final PlayerFragment owner = this.owner;
      final PlayerBinding binding = owner.binding;
      // Focus moving within visible, unpinned controls restarts the 4.5 s hide timer; removing
      // first keeps only one hide pending.
      if (binding != null && view2 != null && view2 != binding.root && binding.
              controls.getVisibility() == View.VISIBLE && !owner.controlsPinned) {
         owner.handler.removeCallbacks(owner.hideControlsRunnable);
         owner.handler.postDelayed(owner.hideControlsRunnable, 4500L);
      }
   }
}
