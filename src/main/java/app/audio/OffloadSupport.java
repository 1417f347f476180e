/*
 * Turns the platform's offload check for a format and its attributes into a media3
 * AudioOffloadSupport. Formats the platform rejects get the library's default unsupported value.
 * Accepted formats are marked supported and carry the caller's speed-change flag unchanged.
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

import androidx.media3.exoplayer.audio.AudioOffloadSupport;

/** Reports whether a format can be played through the offload path. */
public abstract class OffloadSupport {

  public static AudioOffloadSupport queryOffloadConfig(
          AudioFormat audioFormat, AudioAttributes audioAttributes, boolean speedChangeSupported) {
    if (!AudioManager.isOffloadedPlaybackSupported(audioFormat, audioAttributes)) {
      return AudioOffloadSupport.DEFAULT_UNSUPPORTED;
    }
    AudioOffloadSupport.Builder builder = new AudioOffloadSupport.Builder();
    builder.setIsFormatSupported(true);
    builder.setIsSpeedChangeSupported(speedChangeSupported);
    return builder.build();
  }
}
