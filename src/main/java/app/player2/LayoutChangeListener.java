package app.player2;

import android.view.View;

import java.util.Set;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
   public final PlayerFragment owner;

   public LayoutChangeListener(final PlayerFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4,
                              final int n5, final int n6, final int n7, final int n8) {
      final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
      // Only a size change recomputes the aspect ratio; a move from (0,0,1920,1080) to
      // (10,0,1930,1080) does not.
      if (n3 - n != n7 - n5 || n4 - n2 != n8 - n6) {
         owner.applyAspect();
      }
   }
}
