package app.player2;

public final class DeferredRunnable implements Runnable {
   public final int kind;
   public final boolean fromUser;
   public final PlayerFragment owner;

   public DeferredRunnable(final boolean fromUser, final PlayerFragment owner,
                           final int kind) {
      this.kind = kind;
      this.fromUser = fromUser;
      this.owner = owner;
   }

   @Override
   public void run() {
      final PlayerFragment owner = this.owner;
      final boolean fromUser = this.fromUser;
      // Both kinds behave the same: the list scrolls to the current item only when fromUser is
      // set.
      switch (this.kind) {
         case 0:
            if (fromUser) {
               owner.scrollToCurrentItem();
            }
            break;
         default:
            if (fromUser) {
               owner.scrollToCurrentItem();
            }
            break;
      }
   }
}
