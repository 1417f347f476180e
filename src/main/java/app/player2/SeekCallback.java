package app.player2;

import java.util.ArrayList;
import java.util.Set;

import E2.CollectionUtils;
import D2.Unit;
import R2.Function1Kt;
import app.player.PlaybackController;
import app.player.PlayerEngine;
import app.player.Track;
import app.player.TrackType;

public final class SeekCallback implements Function1Kt {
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
   public Object apply(final Object evaluator) {
      final int rendererIndex = (Integer) evaluator;
      final Set<Integer> SELECT_KEYS = PlayerFragment.SELECT_KEYS;
      // With the offset, the list has one extra leading entry, so choice 3 maps to $items[2] and
      // choice 0 to -1.
      final int index = isOffsetByOne ? rendererIndex - 1 : rendererIndex;
      final Track track = (Track) CollectionUtils.getAt(index, $items);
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
