package app.player;

import android.view.SurfaceView;

import app.ui.PlayerCallback;

import java.util.List;

public interface PlayerEngine {
    List<Track> getTracks();

    PlaybackEngine getPlayerState();

    StreamInfo getVideoInfo();

    boolean isPlaying();

    /**
     * position comes before url, and live (a live stream) comes last.
     */
    void loadFile(long position, String url, boolean live);

    void pause();

    void play();

    void release();

    void seekTo(long position);

    void setListener(PlayerCallback listener);

    /** A null track switches the type off (the subtitle "Off" row). */
    void selectTrack(TrackType type, Track track);

    void setSpeed(float speed);

    void setSurface(SurfaceView view);

    void stop();

    long getCurrentPosition();

    long getDuration();
}
