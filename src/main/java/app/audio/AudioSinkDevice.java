package app.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;

/** Routes the output of an audio sink to a preferred device. */
public abstract class AudioSinkDevice {

  /**
   * A null device clears the preference; the arguments must be an AudioDeviceInfo and a
   * DefaultAudioSink or the casts throw.
   */
  public static void applyPreferredDevice(AudioSink player, Object device) {
    AudioDeviceInfo deviceInfo = (AudioDeviceInfo) device;
    DefaultAudioSink audioSink = (DefaultAudioSink) player;
    RoutedDeviceInfo preferredDevice;
    if (deviceInfo == null) {
      preferredDevice = null;
    } else {
      preferredDevice = new RoutedDeviceInfo(deviceInfo);
    }
    audioSink.preferredDevice = preferredDevice;
    AudioCapabilitiesReceiver receiver = audioSink.audioCapabilitiesReceiver;
    if (receiver != null) {
      receiver.setRoutedDevice(deviceInfo);
    }
    AudioTrack audioTrack = audioSink.audioTrack;
    // A track that already exists gets the new preference at once, including a cleared one.
    if (audioTrack != null) {
      AudioTrackRouting.setPreferredDevice(audioTrack, audioSink.preferredDevice);
    }
  }
}
