package app.player;

import android.content.Context;
import android.os.Handler;

import c0.B_2;

import app.audio.M_2;

import java.util.ArrayList;

public final class CustomRendererFactory extends c0.m_2 {
    public CustomRendererFactory(Context context) {
        super(context);
    }

    @Override
    public final void a(Context context, int i, M_2 audioSink, Handler handler, B_2 eventListener, ArrayList out) {
        super.a(context, i, audioSink, handler, eventListener, out);
        // Added after the renderers from super, so it always ends up last in out.
        out.add(new ExtraRenderer(handler, eventListener, audioSink));
    }
}
