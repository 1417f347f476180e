/*
 * Handles clicks on the player controls, and kind picks the action. Kind 0 toggles play and pause,
 * kinds 1 and 2 seek back and forward, and kinds 3 and 4 open choice dialogs. Any other value
 * switches the controller between the EXO and MPV engines at the current position.
 */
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

import kotlin.NoWhenBranchMatchedException;

/**
 * One listener class serves several controls; kind picks the action, and every branch shows
 * the controls again.
 */
public final class ControlClickListener implements View.OnClickListener {
   public final int kind;
   public final PlaybackController controller;
   public final PlayerFragment owner;

   /**
    * Both constructors set the same three fields and differ only in parameter order.
    */
   public ControlClickListener(final PlaybackController controller,
                               final PlayerFragment owner, final int kind) {
      this.kind = kind;
      this.controller = controller;
      this.owner = owner;
   }

   public ControlClickListener(final PlayerFragment owner,
                               final PlaybackController controller, final int kind) {
      this.kind = kind;
      this.owner = owner;
      this.controller = controller;
   }

   @Override
   public void onClick(final View view) {
      final PlaybackController controller = this.controller;
      final PlayerFragment owner = this.owner;
      // Passed as the preselected index when no dialog entry should be marked.
      final int noChoice = -1;
      switch (this.kind) {
         case 0:
            final PlayerEngine engine = controller.engine;
            // With no engine, neither play nor pause runs, but the controls are still shown.
            if (engine != null && engine.isPlaying()) {
               final PlayerEngine toPause = controller.engine;
               if (toPause != null) {
                  toPause.pause();
               }
            } else {
               final PlayerEngine toPlay = controller.engine;
               if (toPlay != null) {
                  toPlay.play();
               }
            }
            owner.setControlsVisible(true);
            break;
         case 1:
            controller.seekTo(-10000L);
            owner.setControlsVisible(true);
            break;
         case 2:
            controller.seekTo(30000L);
            owner.setControlsVisible(true);
            break;
         case 3:
            owner.setControlsVisible(true);

            // The dialog opens with nothing selected. An ActionCallback of kind 3, holding the
            // owner and controller, handles the pick.
            ViewHelper.showChoiceDialog(owner, 2131755167,
                    Arrays.asList(

                            new String[]{owner.getString(2131755161),
                                    owner.getString(2131755183)}), noChoice, new ActionCallback(owner, 3, controller));
            break;
         case 4:
            owner.setControlsVisible(true);
            // Six fixed rates, labelled as for example "1.25×".
            final float[] speeds = new float[]{0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

            final ArrayList labels = new ArrayList(6);
            for (int i = 0; i < 6; ++i) {
               labels.add(speeds[i] + "\u00d7");
            }
            // Preselects the entry equal to the current speed by exact float comparison. Speed 1.5
            // selects index 4, and a speed not in the list leaves nothing selected.
            int selected = noChoice;
            for (int length = 6, j = 0; j < length; ++j) {
               if (speeds[j] == controller.speed) {
                  selected = j;
                  break;
               }
            }

            ViewHelper.showChoiceDialog(owner, 2131755181, labels, selected, new ActionCallback(controller, 5,

                    speeds));
            break;
         default:
            final PlayerEngine current = controller.engine;
            if (current != null) {
               final PlaybackEngine currentType = current.getPlayerState();
               if (currentType != null) {
                  PlaybackEngine switchTo;
                  // Ordinal 1 switches to EXO and ordinal 0 to MPV, and any other ordinal throws.
                  // Below Android O, MPV is not offered, so the target stays null and only the
                  // controls are shown.
                  switch (currentType.ordinal()) {
                     default:
                        throw new NoWhenBranchMatchedException();
                     case 1:
                        switchTo = PlaybackEngine.EXO;
                        break;
                     case 0:
                        switchTo = PlaybackEngine.MPV;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                           switchTo = null;
                        }
                        break;
                  }
                  final PlaybackEngine targetType = switchTo;
                  if (targetType != null) {
                     // The position is read before the engine is replaced, so createEngine starts
                     // the new engine where the old one was.
                     final long position = controller.getPosition();
                     final EventLog eventLog = EventLog.INSTANCE;
                     final PlayerEngine replaced = controller.engine;
                     PlaybackEngine replacedType;
                     if (replaced != null) {
                        replacedType = replaced.getPlayerState();
                     } else {
                        replacedType = null;
                     }
                     eventLog.log(replacedType, "manual switch to " + targetType);
                     // The controller is marked not ready before createEngine builds the
                     // replacement engine.
                     controller.ready = false;
                     controller.createEngine(targetType, position);
                  }
               }
            }
            owner.setControlsVisible(true);
            break;
      }
   }
}
