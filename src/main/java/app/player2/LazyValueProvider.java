package app.player2;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import app.data2.PlaylistStore;
import app.data2.ResumeStore;

import java.util.Set;

public final class LazyValueProvider implements Function0<Object> {
   public final int $category;
   public final PlayerFragment owner;

   public LazyValueProvider(final PlayerFragment owner, final int category) {
      this.$category = category;
      this.owner = owner;
   }

   @Override
   public Object invoke() {
      PlayerFragment owner = this.owner;
      // Category 0 maps the context to the app's single ResumeStore; every other value builds a
      // new PlaylistStore on each call.
      switch (this.$category) {
         case 0:
            final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
            final Context context = owner.getContext();
            return ResumeStore.Companion.getInstance(context);
         default:
            final Set<Integer> SELECT_KEYS2 = PlayerFragment.SELECT_KEYS;
            return new PlaylistStore(owner.getContext());
      }
   }
}
