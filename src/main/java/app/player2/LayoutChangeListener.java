/*
 * Reapplies the player's aspect setting on layout changes, but only when the view's size changed.
 */
package app.player2;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
   public final PlayerFragment owner;

   public LayoutChangeListener(final PlayerFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                              final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
      // Widths and heights are compared, not edges. A view that moves from left 0 to left 10 with
      // the same width does not trigger applyAspect.
      if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
         owner.applyAspect();
      }
   }
}
