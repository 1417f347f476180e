/*
 * Remaps the channels of 16-bit PCM audio using an index map. onConfigure checks the map against
 * the input format and decides whether the processor is active. onFlush makes the configured map
 * the one that queueInput uses, and onReset clears both maps. For each input frame, queueInput
 * writes, for each output channel i, the input sample of channel channelMap[i].
 */
package app.audio;

import androidx.annotation.Nullable;

import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.UnhandledAudioFormatException;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;
import java.util.Objects;

/** Applies a mapping from input channels to output channels to audio buffers. */
public final class ChannelMapAudioProcessor extends BaseAudioProcessor {

  /**
   * Set by the caller. Entry i names the input channel that feeds output channel i, and the same
   * input channel may appear more than once.
   */
  @Nullable public int[] channelMap;
  /**
   * Taken from channelMap at flush, so queueInput works with the map as it was at the last flush.
   */
  @Nullable public int[] activeChannelMap;

  @Override
  public AudioFormat onConfigure(AudioFormat inputAudioFormat)
      throws UnhandledAudioFormatException {
    int[] channelMap = this.channelMap;
    if (channelMap == null) {
      return AudioFormat.NOT_SET;
    }

    // Only 16-bit PCM (encoding 2) is supported.
    if (inputAudioFormat.encoding != 2) {
      throw new UnhandledAudioFormatException(inputAudioFormat);
    }

    // Active when the channel count changes or any index differs from its position. For example,
    // map {1,0} on stereo swaps the channels and is active, while {0,1} on stereo returns NOT_SET.
    boolean active = inputAudioFormat.channelCount != channelMap.length;
    for (int i = 0; i < channelMap.length; i++) {
      int channelIndex = channelMap[i];
      if (channelIndex >= inputAudioFormat.channelCount) {
        throw new UnhandledAudioFormatException(inputAudioFormat);
      }
      active |= (channelIndex != i);
    }
    return active
        ? new AudioFormat(inputAudioFormat.sampleRate, channelMap.length, 2)
        : AudioFormat.NOT_SET;
  }

  @Override
  public void onFlush() {
    activeChannelMap = channelMap;
  }

  @Override
  public void onReset() {
    activeChannelMap = null;
    channelMap = null;
  }

  @Override
  public void queueInput(ByteBuffer inputBuffer) {
    int[] channelMap = Objects.requireNonNull(activeChannelMap);
    int position = inputBuffer.position();
    int limit = inputBuffer.limit();
    // For example, 4-channel input has 8 bytes per frame, so 800 bytes give 100 frames, and map
    // {0,1} makes the output 100 × 4 = 400 bytes.
    int frameCount = (limit - position) / inputAudioFormat.bytesPerFrame;
    int outputSize = frameCount * outputAudioFormat.bytesPerFrame;
    ByteBuffer buffer = replaceOutputBuffer(outputSize);
    while (position < limit) {
      for (int channelIndex : channelMap) {
        // Absolute read at the frame start plus 2 bytes per channel index, so the loop never moves
        // inputBuffer's position.
        final short value = inputBuffer.getShort(position + 2 * channelIndex);
        buffer.putShort(value);
      }
      position += inputAudioFormat.bytesPerFrame;
    }
    // Marks all input as consumed once every frame is copied.
    inputBuffer.position(limit);
    buffer.flip();
  }
}
