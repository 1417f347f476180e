package app.player;

import android.os.Handler;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.decoder.Decoder;
import androidx.media3.decoder.DecoderException;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.decoder.SimpleDecoderOutputBuffer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DecoderAudioRenderer;

/**
 * The extra decoder audio renderer that CustomRendererFactory adds after the default audio
 * renderers. Its software decoder (a native extension) is not part of this build, so it supports
 * no format and ExoPlayer plays audio with the default renderers.
 */
public final class ExtraRenderer
        extends DecoderAudioRenderer<Decoder<DecoderInputBuffer, SimpleDecoderOutputBuffer, DecoderException>> {
    public final Handler handler;
    public final AudioRendererEventListener eventListener;
    public boolean allowPositionDiscontinuity;
    public boolean silenceSkipped;

    public ExtraRenderer(Handler handler, AudioRendererEventListener eventListener, AudioSink audioSink) {
        super(handler, eventListener, audioSink);
        this.handler = handler;
        this.eventListener = eventListener;
    }

    @Override
    public String getName() {
        return "ExtraRenderer";
    }

    @Override
    protected int supportsFormatInternal(Format format) {
        return C.FORMAT_UNSUPPORTED_TYPE;
    }

    @Override
    protected Decoder<DecoderInputBuffer, SimpleDecoderOutputBuffer, DecoderException> createDecoder(
            Format format, CryptoConfig cryptoConfig) throws DecoderException {
        throw new DecoderException("No decoder for " + format.sampleMimeType);
    }

    @Override
    protected Format getOutputFormat(Decoder<DecoderInputBuffer, SimpleDecoderOutputBuffer, DecoderException> decoder) {
        throw new IllegalStateException();
    }
}
