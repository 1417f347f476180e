package com.cytavex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavex.tv.ui.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (ApexApp, then MainActivity in a TV configuration) under
 * Robolectric, then performs a script of user actions, printing the visible screen after each.
 * Not named like a test: run it with -Dtest=AppLauncher (see README).
 *
 * Script (-Dscript=FILE, or -Dsteps="cmd; cmd; ..."), one command a line:
 *   tap ID_NAME|TEXT      click the view with that id name, or a view showing that text
 *   type ID_NAME TEXT     put TEXT into the text field with that id name
 *   key KEYCODE_NAME      press and release a key (e.g. DPAD_DOWN, ENTER, MEDIA_PLAY_PAUSE)
 *   back                  the back key
 *   wait MS               let that much time pass (background work included)
 *   print                 print the screen
 *   shot FILE.png         save a screenshot
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApexApp.class, qualifiers = "w960dp-h540dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private MainActivity activity;

    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle(1000);
        System.out.println("== started");
        print();
        for (String line : script()) {
            String cmd = line.trim();
            if (cmd.isEmpty() || cmd.startsWith("#")) continue;
            System.out.println("== " + cmd);
            String[] parts = cmd.split("\\s+", 3);
            switch (parts[0]) {
                case "tap": click(find(cmd.substring(4).trim())); break;
                case "type": ((TextView) find(parts[1])).setText(parts.length > 2 ? parts[2] : ""); break;
                case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + parts[1])); break;
                case "back": key(KeyEvent.KEYCODE_BACK); break;
                case "wait": settle(Long.parseLong(parts[1])); break;
                case "print": break;
                case "shot": shot(parts[1]); break;
                default: throw new IllegalArgumentException("unknown command: " + cmd);
            }
            settle(300);
            print();
        }
        shot(System.getProperty("shot", "target/screen.png"));
    }

    private List<String> script() throws IOException {
        String file = System.getProperty("script");
        if (file != null && !file.isEmpty()) return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        List<String> steps = new ArrayList<>();
        for (String s : System.getProperty("steps", "").split(";")) steps.add(s);
        return steps;
    }

    /** Runs the main looper while [ms] of time passes, so that background work can post back. */
    private void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /** The shown view with that id name, else the shown view whose text is [what]. */
    private View find(String what) {
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        View byId = id == 0 ? null : findShown(root(), v -> v.getId() == id);
        if (byId != null) return byId;
        View byText = findShown(root(), v -> v instanceof TextView && what.contentEquals(((TextView) v).getText()));
        if (byText == null) throw new IllegalArgumentException("nothing shown as " + what);
        return byText;
    }

    private interface Match { boolean test(View v); }

    private static View findShown(View v, Match match) {
        if (!v.isShown()) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View v) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v != null) v.performClick();
    }

    private void key(int code) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        if (code == KeyEvent.KEYCODE_BACK && activity.isFinishing()) System.out.println("(the app closed)");
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        dump(root(), out);
        View focus = activity.getCurrentFocus();
        if (focus != null) out.append("focus: ").append(name(focus)).append('\n');
        System.out.print(out);
    }

    private void dump(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0 || hint != null || v.isFocusable()) {
                out.append(v.isFocusable() ? "[" + name(v) + "] " : "  ")
                    .append(text.length() > 0 ? text : "(" + hint + ")").append('\n');
            }
        } else if (v.isFocusable() && v.getId() != View.NO_ID) {
            out.append("[").append(name(v)).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), out);
        }
    }

    private String name(View v) {
        if (v.getId() == View.NO_ID) return v.getClass().getSimpleName();
        try {
            return activity.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }

    private void shot(String file) throws IOException {
        View root = root();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
