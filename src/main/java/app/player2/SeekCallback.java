package app.player2;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.player.PlaybackController;
import app.player.PlayerEngine;
import app.player.Track;
import app.player.TrackType;

public final class SeekCallback implements Function1<Object, Object> {
   public final PlaybackController renderer;
   public final TrackType $track;
   public final boolean isOffsetByOne;
   public final ArrayList $items;

   public SeekCallback(final PlaybackController renderer, final TrackType type,
                       final boolean b, final ArrayList $items) {
      this.renderer = renderer;
      this.$track = type;
      this.isOffsetByOne = b;
      this.$items = $items;
   }

   @Override
   public Object invoke(final Object evaluator) {
      final int rendererIndex = (Integer) evaluator;
      final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
      // With the offset, the list has one extra leading entry, so choice 3 maps to $items[2] and
      // choice 0 to -1.
      // The null track at -1 is the subtitle "Off" row: it switches subtitles off.
      final int index = isOffsetByOne ? rendererIndex - 1 : rendererIndex;
      final Track track = (Track) CollectionsKt.getOrNull($items, index);
      final PlaybackController c = renderer;
      final TrackType type = $track;
      final PlayerEngine engine = c.engine;
      // Without an engine the choice is ignored; the callback returns Unit either way.
      if (engine != null) {
         engine.setRenderListener(type, track);
      }
      return Unit.INSTANCE;
   }
}
