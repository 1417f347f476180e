package app.player2;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import app.player.PlaybackController;
import app.player.PlayerEngine;
import app.player.Track;
import app.player.TrackType;

public final class TrackChoiceCallback implements Function1<Object, Object> {
   public final PlaybackController controller;
   public final TrackType type;
   public final boolean isOffsetByOne;
   public final ArrayList tracks;

   public TrackChoiceCallback(final PlaybackController controller, final TrackType type,
                       final boolean isOffsetByOne, final ArrayList tracks) {
      this.controller = controller;
      this.type = type;
      this.isOffsetByOne = isOffsetByOne;
      this.tracks = tracks;
   }

   @Override
   public Object invoke(final Object choice) {
      final int choiceIndex = (Integer) choice;
      // With the offset, the list has one extra leading entry, so choice 3 maps to tracks[2] and
      // choice 0 to -1.
      // The null track at -1 is the subtitle "Off" row: it switches subtitles off.
      final int index = isOffsetByOne ? choiceIndex - 1 : choiceIndex;
      final Track track = (Track) CollectionsKt.getOrNull(tracks, index);
      final PlayerEngine engine = controller.engine;
      // Without an engine the choice is ignored; the callback returns Unit either way.
      if (engine != null) {
         engine.selectTrack(type, track);
      }
      return Unit.INSTANCE;
   }
}
