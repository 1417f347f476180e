package app.player2;

import android.content.Context;

import kotlin.jvm.functions.Function0;
import app.data2.PlaylistStore;
import app.data2.ResumeStore;

public final class LazyValueProvider implements Function0<Object> {
   public final int kind;
   public final PlayerFragment owner;

   public LazyValueProvider(final PlayerFragment owner, final int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public Object invoke() {
      PlayerFragment owner = this.owner;
      // Kind 0 maps the context to the app's single ResumeStore; every other value builds a
      // new PlaylistStore on each call.
      switch (this.kind) {
         case 0:
            final Context context = owner.getContext();
            return ResumeStore.Companion.getInstance(context);
         default:
            return new PlaylistStore(owner.getContext());
      }
   }
}
