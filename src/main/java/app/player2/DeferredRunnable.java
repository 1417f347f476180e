package app.player2;

import java.util.Set;

public final class DeferredRunnable implements Runnable {
   public final int $category;
   public final boolean firstLoad;
   public final PlayerFragment owner;

   public DeferredRunnable(final boolean firstLoad, final PlayerFragment owner,
                           final int $category) {
      this.$category = $category;
      this.firstLoad = firstLoad;
      this.owner = owner;
   }

   @Override
   public void run() {
      final PlayerFragment owner = this.owner;
      final boolean firstLoad = this.firstLoad;
      // Both categories behave the same: the scroll happens only on the first load, and later runs
      // do nothing.
      switch (this.$category) {
         case 0:
            final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
            if (firstLoad) {
               owner.scrollToCurrentItem();
            }
            break;
         default:
            if (firstLoad) {
               final Set<Integer> SELECT_KEYS2 = PlayerFragment.SELECT_KEYS;
               owner.scrollToCurrentItem();
            }
            break;
      }
   }
}
