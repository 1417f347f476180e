/*
 * STAND-IN for dev.jdtech.mpv:libmpv's MPVLib. The real library wraps native libmpv, which is not
 * served here and cannot load on a plain JVM. This plain Java class has only the members the app's
 * MpvPlayer and its tasks call. It keeps options and properties, and it tells the observers what
 * the app waits for: on "loadfile" it reports a loaded file (duration, time-pos, track-list, video
 * size, pause); while unpaused a clock advances time-pos once a second; at the end of a file that
 * has a duration it reports eof-reached. It decodes nothing and draws nothing.
 *
 * The stand-in's file length is 3600 s (system property "mpv.stub.duration", in seconds); a URL
 * with a "/live/" segment is treated as a live stream with no duration and no end.
 */
package dev.jdtech.mpv;

import android.content.Context;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MPVLib {

    /** Receives property changes (for observed properties) and events. */
    public interface EventObserver {
        void eventProperty(String property);

        void eventProperty(String property, long value);

        void eventProperty(String property, boolean value);

        void eventProperty(String property, String value);

        void eventProperty(String property, double value);

        void event(int eventId);
    }

    // mpv's property formats, as passed to observeProperty.
    private static final int FORMAT_NONE = 0;
    private static final int FORMAT_STRING = 1;
    private static final int FORMAT_FLAG = 3;
    private static final int FORMAT_INT64 = 4;
    private static final int FORMAT_DOUBLE = 5;
    private static final int EVENT_FILE_LOADED = 8;

    private final List<EventObserver> observers = new ArrayList<>();
    private final Map<String, Integer> observed = new LinkedHashMap<>();
    private final Map<String, String> options = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private boolean initialized;
    private boolean destroyed;
    private Surface surface;

    // The playback clock: position in seconds at clockStart (wall time, ms), advancing while
    // unpaused and a file is loaded.
    private boolean loaded;
    private double clockBase;
    private long clockStart;
    private double duration;
    private Thread clock;

    private MPVLib() {
        properties.put("pause", Boolean.TRUE);
        properties.put("speed", 1.0d);
        properties.put("eof-reached", Boolean.FALSE);
    }

    public static MPVLib create(Context context) {
        return new MPVLib();
    }

    public synchronized void init() {
        initialized = true;
        clock = new Thread(this::tick, "mpv-stand-in-clock");
        clock.setDaemon(true);
        clock.start();
    }

    public void destroy() {
        Thread t;
        synchronized (this) {
            destroyed = true;
            observers.clear();
            t = clock;
            clock = null;
        }
        if (t != null) t.interrupt();
    }

    public synchronized void attachSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void detachSurface() {
        this.surface = null;
    }

    public synchronized int setOptionString(String name, String value) {
        options.put(name, value);
        // Every option is accepted and 0 is returned in this stub, unlike libmpv, whose option
        // setting returns a negative error code for an unknown option or a value it cannot parse.
        return 0;
    }

    public synchronized void addObserver(EventObserver observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public synchronized void observeProperty(String property, int format) {
        // Observing a property here only records its format and sends nothing, whereas mpv sends
        // an initial change event with the property's current value after observe_property.
        observed.put(property, format);
    }

    public void command(String[] cmd) {
        if (cmd.length == 0) return;
        switch (cmd[0]) {
            case "loadfile":
                loadFile(cmd);
                break;
            case "seek":
                synchronized (this) {
                    if (!loaded || cmd.length < 2) return;
                    double target = Double.parseDouble(cmd[1]);
                    boolean absolute = cmd.length > 2 && cmd[2].startsWith("absolute");
                    double pos = absolute ? target : position() + target;
                    setClock(clamp(pos));
                    properties.put("eof-reached", Boolean.FALSE);
                }
                notifyProperty("time-pos");
                break;
            case "stop":
                synchronized (this) {
                    // Stopping here only clears the loaded state and path and tells no observer,
                    // while mpv ends the file with an end-file event.
                    loaded = false;
                    properties.remove("path");
                }
                break;
            default:
                break;
        }
    }

    private void loadFile(String[] cmd) {
        if (cmd.length < 2) return;
        String url = cmd[1];
        double start = 0;
        for (int i = 2; i < cmd.length; i++) {
            for (String opt : cmd[i].split(",")) {
                if (opt.startsWith("start=")) start = Double.parseDouble(opt.substring(6));
            }
        }
        synchronized (this) {
            boolean live = url.contains("/live/");
            duration = live ? 0 : Double.parseDouble(System.getProperty("mpv.stub.duration", "3600"));
            loaded = true;
            properties.put("path", url);
            properties.put("eof-reached", Boolean.FALSE);
            properties.put("vid", "1");
            properties.put("video-codec", "h264");
            properties.put("audio-codec", "aac");
            properties.put("dwidth", 1920L);
            properties.put("dheight", 1080L);
            properties.put("container-fps", 25.0d);
            properties.put("video-bitrate", 4000000L);
            properties.put("aid", "1");
            properties.put("sid", "no");
            properties.put("track-list", trackList());
            setClock(clamp(start));
        }
        // The file-loaded event and these property reports reach observers on the thread that
        // called command, before it returns; mpv loads files asynchronously and delivers its
        // events later from its own event thread.
        notifyEvent(EVENT_FILE_LOADED);
        notifyProperty("duration");
        notifyProperty("time-pos");
        notifyProperty("track-list");
        notifyProperty("pause");
        notifyProperty("eof-reached");
        notifyProperty("dwidth");
    }

    private String trackList() {
        String aid = String.valueOf(properties.get("aid"));
        String sid = String.valueOf(properties.get("sid"));
        return "[{\"id\":1,\"type\":\"video\",\"selected\":true},"
                + "{\"id\":1,\"type\":\"audio\",\"lang\":\"eng\",\"title\":\"English\",\"selected\":" + aid.equals("1") + "},"
                + "{\"id\":2,\"type\":\"audio\",\"lang\":\"spa\",\"title\":\"Spanish\",\"selected\":" + aid.equals("2") + "},"
                + "{\"id\":1,\"type\":\"sub\",\"lang\":\"eng\",\"title\":\"English\",\"selected\":" + sid.equals("1") + "}]";
    }

    public synchronized Integer getPropertyInt(String name) {
        Object v = value(name);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            try {
                return Integer.parseInt((String) v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public synchronized Double getPropertyDouble(String name) {
        Object v = value(name);
        return v instanceof Number ? ((Number) v).doubleValue() : null;
    }

    public synchronized Boolean getPropertyBoolean(String name) {
        Object v = value(name);
        return v instanceof Boolean ? (Boolean) v : null;
    }

    public synchronized String getPropertyString(String name) {
        Object v = value(name);
        return v == null ? null : String.valueOf(v);
    }

    public void setPropertyInt(String name, Integer value) {
        set(name, value.longValue());
    }

    public void setPropertyDouble(String name, Double value) {
        set(name, value);
    }

    public void setPropertyBoolean(String name, Boolean value) {
        set(name, value);
    }

    public void setPropertyString(String name, String value) {
        set(name, value);
    }

    private void set(String name, Object value) {
        synchronized (this) {
            if (name.equals("pause") || name.equals("speed")) {
                // The clock keeps the position reached so far and goes on at the new state.
                double pos = position();
                properties.put(name, value);
                setClock(pos);
            } else {
                properties.put(name, value);
            }
            if ((name.equals("aid") || name.equals("sid")) && loaded) {
                properties.put("track-list", trackList());
            }
        }
        notifyProperty(name);
        if (name.equals("aid") || name.equals("sid")) notifyProperty("track-list");
    }

    // Reads a property; time-pos and duration come from the clock.
    private Object value(String name) {
        switch (name) {
            case "time-pos":
                return loaded ? position() : null;
            case "duration":
                return loaded && duration > 0 ? duration : null;
            default:
                return properties.get(name);
        }
    }

    private boolean paused() {
        return Boolean.TRUE.equals(properties.get("pause"));
    }

    private double position() {
        if (!loaded) return 0;
        if (paused()) return clockBase;
        double speed = ((Number) properties.get("speed")).doubleValue();
        return clamp(clockBase + (System.currentTimeMillis() - clockStart) / 1000.0 * speed);
    }

    private void setClock(double pos) {
        clockBase = pos;
        clockStart = System.currentTimeMillis();
    }

    private double clamp(double pos) {
        if (pos < 0) return 0;
        return duration > 0 && pos > duration ? duration : pos;
    }

    // Once a second while playing: report time-pos; at the end of the file report eof-reached and
    // pause (mpv's keep-open behaviour).
    private void tick() {
        while (true) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
            boolean ended = false;
            synchronized (this) {
                if (destroyed) return;
                if (!loaded || paused()) continue;
                if (duration > 0 && position() >= duration && !Boolean.TRUE.equals(properties.get("eof-reached"))) {
                    setClock(duration);
                    properties.put("pause", Boolean.TRUE);
                    properties.put("eof-reached", Boolean.TRUE);
                    ended = true;
                }
            }
            notifyProperty("time-pos");
            if (ended) {
                notifyProperty("pause");
                notifyProperty("eof-reached");
            }
        }
    }

    private void notifyEvent(int eventId) {
        for (EventObserver o : snapshot()) o.event(eventId);
    }

    // Tells every observer the property's value in the format it was observed with.
    private void notifyProperty(String name) {
        Integer format;
        Object v;
        synchronized (this) {
            format = observed.get(name);
            v = value(name);
        }
        if (format == null) return;
        for (EventObserver o : snapshot()) {
            switch (format) {
                case FORMAT_NONE:
                    o.eventProperty(name);
                    break;
                case FORMAT_FLAG:
                    if (v instanceof Boolean) o.eventProperty(name, (boolean) (Boolean) v);
                    break;
                case FORMAT_INT64:
                    if (v instanceof Number) o.eventProperty(name, ((Number) v).longValue());
                    break;
                case FORMAT_DOUBLE:
                    if (v instanceof Number) o.eventProperty(name, ((Number) v).doubleValue());
                    break;
                case FORMAT_STRING:
                    if (v != null) o.eventProperty(name, String.valueOf(v));
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized List<EventObserver> snapshot() {
        return new ArrayList<>(observers);
    }
}
