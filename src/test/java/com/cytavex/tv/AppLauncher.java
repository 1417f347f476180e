package com.cytavex.tv;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cytavex.tv.ui.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as a user would (ApexApp, then MainActivity in a TV configuration) under
 * Robolectric, then performs a script of user actions, printing the visible screen after each.
 * Not named like a test: run it with -Dtest=AppLauncher (see README).
 *
 * It plays the TV's part: its windows (the activity's, then each dialog's, topmost last) get the
 * focus as a TV's window manager gives it, outside touch mode; keys go through the focused window's
 * view root, so the D-pad moves the focus; each shown SurfaceView gets a surface of its size; and
 * when the app's locales change, the activity is recreated in the new language.
 *
 * Script (-Dscript=FILE, or -Dsteps="cmd; cmd; ..."), one command a line:
 *   tap ID_NAME|TEXT      click the view with that id name, or a view showing that text or hint
 *                         (the topmost window and screen first; a list row is picked as a click would)
 *   longtap ID_NAME|TEXT  long-click it
 *   type WHAT TEXT        put TEXT into the text field named as for tap, or by its class (EditText)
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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewRootImpl focused;
    private String locales = "";
    private int toastsShown;
    private final Map<SurfaceView, SurfaceHolder> surfaces = new WeakHashMap<>();
    private final Set<SurfaceHolder.Callback> told = Collections.newSetFromMap(new WeakHashMap<>());

    @Test
    public void run() throws Exception {
        // A TV has no touch screen: its windows start outside touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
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
                case "longtap": longClick(find(cmd.substring(8).trim())); break;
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
            host();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window manager's and the display's part, as on a TV. */
    private void host() {
        String now = AppCompatDelegate.getApplicationLocales().toLanguageTags();
        if (!now.equals(locales)) {
            locales = now;
            if (!now.isEmpty()) {
                // The system restarts the activity with the app's new language.
                Locale locale = Locale.forLanguageTag(now.split(",")[0]);
                boolean rtl = TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
                RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (rtl ? "-ldrtl" : "-ldltr"));
                controller.configurationChange().visible();
                activity = controller.get();
                focused = null;
                System.out.println("(the activity restarted in " + locale.getDisplayName(locale) + ")");
            }
        }
        List<View> windows = windows();
        ViewRootImpl top = null;
        for (int i = windows.size() - 1; i >= 0 && top == null; i--) {
            View w = windows.get(i);
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                top = w.getViewRootImpl();
            }
        }
        if (top != focused) {
            if (focused != null && focused.getView() != null) focused.windowFocusChanged(false);
            focused = top;
            if (top != null) top.windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (View w : windows) giveSurfaces(w);
    }

    /** The shown windows, bottom first: the activity's, then dialogs and pop-ups. */
    private static List<View> windows() {
        List<View> shown = new ArrayList<>();
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View v : new ArrayList<>(views)) {
            if (v.isShown() && v.getWidth() > 0 && v.getHeight() > 0) shown.add(v);
        }
        return shown;
    }

    /** Hands each new holder callback of a shown SurfaceView the view's surface, of its size. */
    private void giveSurfaces(View v) {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView && v.getWidth() > 0) {
            SurfaceView view = (SurfaceView) v;
            ShadowSurfaceView.FakeSurfaceHolder fake = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : new ArrayList<>(fake.getCallbacks())) {
                if (!told.add(cb)) continue;
                SurfaceHolder holder = surfaces.computeIfAbsent(view, k -> windowSurface(view, fake));
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) giveSurfaces(g.getChildAt(i));
        }
    }

    /** Robolectric's holder of [view], with the surface that a TV's window would give it. */
    private SurfaceHolder windowSurface(SurfaceView view, SurfaceHolder fake) {
        Surface surface = new Surface(new SurfaceTexture(false));
        return (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getSurface": return surface;
                    case "getSurfaceFrame": return new Rect(0, 0, view.getWidth(), view.getHeight());
                    default: return method.invoke(fake, args);
                }
            });
    }

    /**
     * The shown view with that id name, else the one showing that text or hint, else one of that
     * class: the topmost window first, and in it the upper screens first.
     */
    private View find(String what) {
        int id = activity.getResources().getIdentifier(what, "id", activity.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View root = windows.get(i);
            View found = id == 0 ? null : findShown(root, v -> v.getId() == id);
            if (found == null) found = findShown(root, v -> v instanceof TextView
                && (TextUtils.equals(what, ((TextView) v).getText()) || TextUtils.equals(what, ((TextView) v).getHint())));
            if (found == null) found = findShown(root, v -> isA(v.getClass(), what));
            if (found != null) return found;
        }
        throw new IllegalArgumentException("nothing shown as " + what);
    }

    private static boolean isA(Class<?> c, String simpleName) {
        for (; c != null; c = c.getSuperclass()) if (c.getSimpleName().equals(simpleName)) return true;
        return false;
    }

    private interface Match { boolean test(View v); }

    /** Depth first, later (upper) children before earlier ones. */
    private static View findShown(View v, Match match) {
        if (!v.isShown()) return null;
        if (match.test(v)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findShown(g.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view or its nearest clickable parent; a row of a list is picked by its list. */
    private static void click(View v) {
        while (v != null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
    }

    /** Long-clicks the view or its nearest long-clickable parent. */
    private static void longClick(View v) {
        while (v != null && !v.isLongClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v != null) v.performLongClick();
    }

    /** Presses and releases a key on the remote: through the focused window's view root. */
    private void key(int code) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            if (focused == null) break;
            focused.dispatchInputEvent(new KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD));
            settle(0);
        }
        if (code == KeyEvent.KEYCODE_BACK && activity.isFinishing()) System.out.println("(the app closed)");
    }

    private void print() {
        StringBuilder out = new StringBuilder();
        List<View> windows = windows();
        for (View w : windows) {
            if (w != activity.getWindow().getDecorView()) out.append("-- dialog\n");
            dump(w, out);
        }
        View focus = focused == null || focused.getView() == null ? null : focused.getView().findFocus();
        if (focus != null) {
            CharSequence text = focus instanceof TextView ? null : firstText(focus);
            out.append("focus: ").append(name(focus)).append(text == null ? "" : " (" + text + ")").append('\n');
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            out.append("toast: ").append((Object) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text")).append('\n');
        }
        System.out.print(out);
    }

    /** The first text shown in [v], in reading order. */
    private static CharSequence firstText(View v) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).length() > 0) return ((TextView) v).getText();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CharSequence text = firstText(((ViewGroup) v).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private void dump(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0 || hint != null || v.isFocusable()) {
                out.append(v.isFocusable() ? "[" + name(v) + "] " : "  ")
                    .append(text.length() > 0 ? text : hint != null ? "(" + hint + ")" : "").append('\n');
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

    /** Saves the screen with the shown dialogs drawn over it, where their windows stand. */
    private void shot(String file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(params.dimAmount, 0, 0, 0));
            // Placed by its gravity on the screen, as the window manager places it.
            Rect at = new Rect();
            Gravity.apply(params.gravity, w.getWidth(), w.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
