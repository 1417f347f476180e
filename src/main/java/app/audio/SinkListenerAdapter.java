/*
 * Relays sink callbacks to an ExtraRenderer. Position discontinuities and skipped silence only set
 * flags on the renderer. Every other callback is wrapped in a task and posted to the renderer's
 * handler, so the event listener runs on that handler's thread. When the renderer has no handler,
 * those posted events are dropped.
 */
package app.audio;

import android.os.Handler;

import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.AudioSink.AudioTrackConfig;
import app.player.ExtraRenderer;
import app.player.StateNotifyTask;

/**
 * Forwards audio sink callbacks to the renderer and its event dispatcher.
 */
public final class SinkListenerAdapter implements AudioSink.Listener {

  public final ExtraRenderer renderer;

  public SinkListenerAdapter(ExtraRenderer renderer) {
    this.renderer = renderer;
  }

  @Override
  public void onPositionDiscontinuity() {
    // Only a flag is set here; nothing is posted to the event listener.
    renderer.allowPositionDiscontinuity = true;
  }

  @Override
  public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      // The trailing number selects the event kind inside the task. The track callbacks below pass
      // the same config type with 1 for initialized and 2 for released.
      handler.post(new StateNotifyTask(eventDispatcher, skipSilenceEnabled, 2));
    }
  }

  @Override
  public void onUnderrun(
      int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      handler.post(new AudioEventTask(
          eventDispatcher, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs));
    }
  }

  @Override
  public void onPositionAdvancing(long playoutStartSystemTimeMs) {
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      handler.post(new AudioEventTask(eventDispatcher, playoutStartSystemTimeMs));
    }
  }

  @Override
  public void onAudioTrackInitialized(AudioTrackConfig audioTrackConfig) {
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      handler.post(new AudioEventTask(eventDispatcher, audioTrackConfig, 1));
    }
  }

  @Override
  public void onSilenceSkipped() {
    // Like the discontinuity, this only sets a flag on the renderer.
    renderer.silenceSkipped = true;
  }

  @Override
  public void onAudioSinkError(Exception audioSinkError) {
    // Logged before the handler check, so the error is recorded even when it cannot be posted.
    Log.e("DecoderAudioRenderer", "Audio sink error", audioSinkError);
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      handler.post(new AudioEventTask(eventDispatcher, audioSinkError, 4));
    }
  }

  @Override
  public void onAudioTrackReleased(AudioTrackConfig audioTrackConfig) {
    AudioRendererEventListener eventDispatcher = renderer.eventListener;
    Handler handler = renderer.handler;
    if (handler != null) {
      handler.post(new AudioEventTask(eventDispatcher, audioTrackConfig, 2));
    }
  }
}
