/*
 * Wraps one audio renderer listener callback and its arguments in a Runnable, so the call can run
 * later on whichever thread executes it. Each constructor fixes the kind and fills only the fields
 * that event uses, leaving the rest zero or null. run switches on kind and reads just those
 * fields.
 */
package app.audio;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig;

/**
 * Reports one audio sink event to the renderer's event listener, on the Handler it was posted to.
 * kind selects the event: 0 position advancing, 1 track initialized, 2 track released, 3 underrun
 * and 4 sink error.
 */
public final class AudioEventTask implements Runnable {
  public final int kind;
  public final AudioRendererEventListener target;
  public final Object payload;
  public final int bufferSize;
  public final long timeMs;
  public final long elapsedMs;

  /**
   * Underrun event: timeMs holds bufferSizeMs and is passed as onAudioUnderrun's second argument.
   */
  public AudioEventTask(
      AudioRendererEventListener target, int bufferSize, long bufferSizeMs, long elapsedMs) {
    this.kind = 3;
    this.target = target;
    this.payload = null;
    this.bufferSize = bufferSize;
    this.timeMs = bufferSizeMs;
    this.elapsedMs = elapsedMs;
  }

  public AudioEventTask(AudioRendererEventListener target, long playoutStartSystemTimeMs) {
    this.kind = 0;
    this.target = target;
    this.payload = null;
    this.bufferSize = 0;
    this.timeMs = playoutStartSystemTimeMs;
    this.elapsedMs = 0;
  }

  /**
   * The kind is taken as given. For kinds 1 and 2 the payload must be an AudioTrackConfig, and for
   * any other kind above 3 an Exception; otherwise the cast in run throws ClassCastException.
   */
  public AudioEventTask(AudioRendererEventListener target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
    this.bufferSize = 0;
    this.timeMs = 0;
    this.elapsedMs = 0;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        target.onAudioPositionAdvancing(timeMs);
        return;
      case 1:
        target.onAudioTrackInitialized((AudioTrackConfig) payload);
        return;
      case 2:
        target.onAudioTrackReleased((AudioTrackConfig) payload);
        return;
      case 3:
        target.onAudioUnderrun(bufferSize, timeMs, elapsedMs);
        return;
      // Every kind other than 0 to 3 ends up here, including unexpected values.
      default:
        target.onAudioSinkError((Exception) payload);
    }
  }
}
