package app.player;

import android.view.SurfaceView;

import app.ui.PlayerCallback;

import java.util.List;

public interface PlayerEngine {
    List getTracks();

    PlaybackEngine getPlayerState();

    StreamInfo getVideoInfo();

    boolean isPlaying();

    /**
     * position comes before url, and autoplay comes last.
     */
    void loadFile(long position, String url, boolean autoplay);

    void pause();

    void release();

    void seekTo(long position);

    void setListener(PlayerCallback listener);

    void setRenderListener(TrackType type, Track track);

    void setSpeed(float speed);

    void setSurface(SurfaceView view);

    void stop();

    long getCurrentPosition();

    long getDuration();
}
