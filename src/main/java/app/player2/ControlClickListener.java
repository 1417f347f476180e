package app.player2;

import android.os.Build;
import android.view.View;

import app.login.ActionCallback;
import app.player.EventLog;
import app.player.PlaybackController;
import app.player.PlaybackEngine;
import app.player.PlayerEngine;
import app.ui.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

/**
 * One listener class serves several controls; $category picks the action, and every branch shows
 * the controls again.
 */
public final class ControlClickListener implements View.OnClickListener {
   public final int $category;
   public final PlaybackController viewState;
   public final PlayerFragment owner;

   public ControlClickListener(final PlaybackController viewState,
                               final PlayerFragment owner, final int $category) {
      this.$category = $category;
      this.viewState = viewState;
      this.owner = owner;
   }

   /**
    * Same as the other constructor with the first two arguments swapped.
    */
   public ControlClickListener(final PlayerFragment owner,
                               final PlaybackController viewState, final int $category) {
      this.$category = $category;
      this.owner = owner;
      this.viewState = viewState;
   }

   @Override
   public void onClick(final View view) {
      final PlaybackController viewState = this.viewState;
      final PlayerFragment owner = this.owner;
      // Preselected index passed to choice dialogs; -1 leaves no item checked.
      final int i = -1;
      switch (this.$category) {
         case 0:
            final Set<Integer> SELECT_KEYS2 = PlayerFragment.SELECT_KEYS;
            final PlayerEngine p = viewState.engine;
            // With no engine neither call runs, but the controls are still shown.
            if (p != null && p.isPlaying()) {
               final PlayerEngine p2 = viewState.engine;
               if (p2 != null) {
                  p2.pause();
               }
            } else {
               final PlayerEngine p3 = viewState.engine;
               if (p3 != null) {
                  p3.play();
               }
            }
            owner.setControlsVisible(true);
            break;
         case 1:
            final Set<Integer> SELECT_KEYS3 = PlayerFragment.SELECT_KEYS;
            viewState.seekTo(-10000L);
            owner.setControlsVisible(true);
            break;
         case 2:
            final Set<Integer> SELECT_KEYS4 = PlayerFragment.SELECT_KEYS;
            viewState.seekTo(30000L);
            owner.setControlsVisible(true);
            break;
         case 3:
            final Set<Integer> SELECT_KEYS5 = PlayerFragment.SELECT_KEYS;
            owner.setControlsVisible(true);

            ViewHelper.showChoiceDialog(owner, 2131755167,
                    Arrays.asList(

                            new String[]{owner.getString(2131755161),
                                    owner.getString(2131755183)}), i, new ActionCallback(owner, 3, viewState));
            break;
         case 4:
            final Set<Integer> SELECT_KEYS6 = PlayerFragment.SELECT_KEYS;
            owner.setControlsVisible(true);
            // Labels are the float text plus a times sign, e.g. 0.5f gives "0.5×" and 1.0f gives
            // "1.0×".
            final float[] speeds = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

            final ArrayList list = new ArrayList(6);
            for (int i2 = 0; i2 < 6; ++i2) {
               list.add(speeds[i2] + "\u00d7");
            }
            int i3 = i;
            for (int length = 6, j = 0; j < length; ++j) {
               // Exact float comparison works because every listed speed is an exact binary
               // fraction; a speed not in the list leaves nothing preselected.
               if (speeds[j] == viewState.speed) {
                  i3 = j;
                  break;
               }
            }

            ViewHelper.showChoiceDialog(owner, 2131755181, list, i3, new ActionCallback(viewState, 5,

                    speeds));
            break;
         default:
            final Set<Integer> SELECT_KEYS7 = PlayerFragment.SELECT_KEYS;
            final PlayerEngine controller = viewState.engine;
            if (controller != null) {
               final PlaybackEngine playerState = controller.getPlayerState();
               if (playerState != null) {
                  PlaybackEngine playbackEngine2;
                  // Ordinal 1 switches to EXO and ordinal 0 to MPV; any other ordinal throws.
                  switch (playerState.ordinal()) {
                     default:
                        throw new NoWhenBranchMatchedException();
                     case 1:
                        playbackEngine2 = PlaybackEngine.EXO;
                        break;
                     case 0:
                        playbackEngine2 = PlaybackEngine.MPV;
                        // MPV needs SDK 26 or later; below that no switch happens.
                        if (Build.VERSION.SDK_INT < 26) {
                           playbackEngine2 = null;
                        }
                        break;
                  }
                  final PlaybackEngine playerState2 = playbackEngine2;
                  if (playerState2 != null) {
                     // The position is captured before the engine is replaced so the new engine
                     // starts where the old one was.
                     final long position = viewState.getPosition();
                     final EventLog eventLog = EventLog.INSTANCE;
                     final PlayerEngine engine = viewState.engine;
                     PlaybackEngine playerState4;
                     if (engine != null) {
                        playerState4 = engine.getPlayerState();
                     } else {
                        playerState4 = null;
                     }
                     // Logs the state of the engine that is being replaced, read before
                     // createEngine runs.
                     eventLog.log(playerState4, "manual switch to " + playerState2);
                     viewState.ready = false;
                     viewState.createEngine(playerState2, position);
                  }
               }
            }
            owner.setControlsVisible(true);
            break;
      }
   }
}
