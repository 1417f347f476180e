package app.audio;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

/** Reports whether a format can be played through the offload path. */
public abstract class OffloadSupport {

  /**
   * Speed-change support comes only from the caller's flag; it is reported only when the platform
   * accepts the format and attributes.
   */
  public static OffloadConfig queryOffloadConfig(
          AudioFormat audioFormat, AudioAttributes audioAttributes, boolean speedChangeSupported) {
    if (!AudioManager.isOffloadedPlaybackSupported(audioFormat, audioAttributes)) {
      return OffloadConfig.UNSUPPORTED;
    }
    OffloadConfigBuilder builder = new OffloadConfigBuilder();
    builder.formatSupported = true;
    builder.speedChangeSupported = speedChangeSupported;
    return builder.build();
  }
}
