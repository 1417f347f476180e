package app.audio;

import android.media.AudioDeviceInfo;

import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

/** Routes the output of an audio sink to a preferred device. */
public abstract class AudioSinkDevice {

  /**
   * A null device clears the preference; the arguments must be an AudioDeviceInfo and a
   * DefaultAudioSink or the casts throw.
   */
  public static void applyPreferredDevice(AudioSink sink, Object device) {
    AudioDeviceInfo deviceInfo = (AudioDeviceInfo) device;
    DefaultAudioSink audioSink = (DefaultAudioSink) sink;
    // The sink keeps the preference and tells its capabilities receiver.
    // A track that already exists gets the new preference at once, including a cleared one.
    audioSink.setPreferredDevice(deviceInfo);
  }
}
