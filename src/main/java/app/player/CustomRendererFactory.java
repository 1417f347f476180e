/*
 * Extends the media3 default renderer setup so that one more audio renderer, ExtraRenderer, is
 * built alongside the standard ones, sharing their handler, event listener and audio sink.
 */
package app.player;

import android.content.Context;
import android.os.Handler;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import java.util.ArrayList;

public final class CustomRendererFactory extends DefaultRenderersFactory {
    public CustomRendererFactory(Context context) {
        super(context);
    }

    @Override
    protected final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector, boolean enableDecoderFallback, AudioSink audioSink, Handler handler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
        super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, handler, eventListener, out);
        // Added after the super call, so it lands at the end of out, behind every default audio
        // renderer, and writes into the same AudioSink they use.
        out.add(new ExtraRenderer(handler, eventListener, audioSink));
    }
}
