package app.player2;

import android.content.Context;

import R2.VoidAction;
import app.data2.PlaylistStore;
import app.data2.ResumeStore;

import java.util.Set;

public final class LazyValueProvider implements VoidAction {
   public final int $category;
   public final PlayerFragment owner;

   public LazyValueProvider(final PlayerFragment owner, final int category) {
      this.$category = category;
      this.owner = owner;
   }

   @Override
   public Object invoke() {
      PlayerFragment owner = this.owner;
      // Category 0 maps the fragment's context to a resume-store key; every other value builds a
      // new PlaylistStore on each call.
      switch (this.$category) {
         case 0:
            final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
            final Context context = owner.getContext();
            return ResumeStore.keyMapper.mapKey(context);
         default:
            final Set<Integer> SELECT_KEYS2 = PlayerFragment.SELECT_KEYS;
            return new PlaylistStore(owner.getContext());
      }
   }
}
