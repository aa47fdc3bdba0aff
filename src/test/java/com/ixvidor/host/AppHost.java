package com.ixvidor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.ixvidor.userinterface.UIActivity;
import com.ixvidor.view.canvas.GameActivity;
import com.ixvidor.view.canvas.GameView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does Android's part for the app under Robolectric: starts GameActivity through its life cycle,
 * gives GameView its drawing surface, delivers touches and the BACK key, starts the UIActivity that
 * FormData.launch asks for, presses the buttons of the Android views the app opens, and saves the
 * screen as PNG.
 */
public final class AppHost {
    private final PrintStream out;
    private ActivityController<GameActivity> game;
    private GameView view;
    private HostSurfaceShadow.Surface surface;
    private ActivityController<? extends Activity> form;
    private int nextField;
    private File data;
    private File appData;
    private long dataStamp;

    public AppHost(PrintStream out) {
        this.out = out;
    }

    /**
     * Keeps the app's data folder (its saved records) in dir across starts, as a device keeps it:
     * copied into the app's data folder before the app starts, and back whenever it changes, so
     * it is kept however the process ends.
     */
    public AppHost keepData(File dir) {
        data = dir;
        return this;
    }

    /** Points the account-server address at host:port and starts the app. */
    public AppHost start(String server) {
        int colon = server.lastIndexOf(':');
        GameView.serverHost = server.substring(0, colon);
        GameView.serverPort = server.substring(colon + 1);
        out.println("host: account server " + server);
        if (data != null) {
            appData = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
            if (data.isDirectory()) {
                try {
                    copy(data, appData, false);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            dataStamp = stamp(appData);
            out.println("host: app data kept in " + data);
        }
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // an activity the app starts just before it ends its process (GameActivity.openUrl)
        GameActivity activity = game.get();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null) {
                out.println("host: the app started " + intent.getAction() + " " + intent.getDataString());
            }
        }));
        idle();
        view = (GameView) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        surface = ((HostSurfaceShadow) Shadow.extract(view)).surface();
        out.println("host: GameActivity started, surface " + HostSurfaceShadow.WIDTH + "x"
                + HostSurfaceShadow.HEIGHT + " for a " + view.getWidth() + "x" + view.getHeight() + " view");
        surface.create();
        return this;
    }

    public GameActivity activity() {
        return game.get();
    }

    /** Runs one line of an actions file. */
    public void run(String line, File shots) throws IOException {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        out.println("host: " + line);
        switch (words[0]) {
            case "tap": {
                String[] xy = arg.split("\\s+");
                tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
                break;
            }
            case "key":
                back();
                break;
            case "type":
                type(arg);
                break;
            case "press":
                press(arg);
                break;
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "shot":
                shot(new File(shots, arg + ".png"));
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + line);
        }
    }

    public void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitFor(250);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFor(250);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** BACK goes to the activity in front: the form if one is open, else GameView. */
    public void back() {
        if (form != null) {
            form.get().onBackPressed();
        } else {
            view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        waitFor(300);
    }

    /** Types into the next text field of the open form. */
    public void type(String text) {
        List<View> fields = views(form.get().getWindow().getDecorView(), EditText.class);
        EditText field = (EditText) fields.get(nextField++ % fields.size());
        field.setText(text);
        waitFor(100);
    }

    /** Presses the button with this label: in the dialog shown, else in the open form. */
    public void press(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = null;
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            for (int which : new int[] {Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_NEUTRAL}) {
                Button b = ((AlertDialog) dialog).getButton(which);
                if (b != null && label.contentEquals(b.getText())) {
                    button = b;
                }
            }
        }
        if (button == null && form != null) {
            for (View v : views(form.get().getWindow().getDecorView(), TextView.class)) {
                if ((v instanceof Button || v instanceof CompoundButton) && label.contentEquals(((TextView) v).getText())) {
                    button = v;
                }
            }
        }
        if (button == null) {
            throw new IllegalStateException("no button labelled " + label);
        }
        button.performClick();
        waitFor(300);
    }

    /** Waits while the game runs, doing the main thread's work as Android would. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** Waits until the condition holds or the time is up; tells which. */
    public boolean waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitFor(50);
        }
        return true;
    }

    /** A condition read while the game thread fills what it reads may throw: false for now. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (game == null) {
            return;
        }
        long now = data == null ? 0 : stamp(appData);
        if (now != dataStamp) {
            try {
                copy(appData, data, true);
                dataStamp = now;
            } catch (IOException | UncheckedIOException e) {
                // a file changed while it was copied: again at the next idle
            }
        }
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        if (intent != null) {
            startActivity(intent);
        }
        if (form != null && form.get().isFinishing()) {
            form.pause().stop().destroy();
            form = null;
            game.resume();
            out.println("host: form closed");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startActivity(Intent intent) {
        ResolveInfo info = game.get().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            out.println("host: nothing handles " + intent + " " + intent.getDataString());
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            if (form != null) {
                form.pause().stop().destroy();
            }
            game.pause();
            form = Robolectric.buildActivity(type, intent).setup();
            nextField = 0;
            out.println("host: started " + type.getSimpleName() + " with "
                    + views(form.get().getWindow().getDecorView(), EditText.class).size() + " text fields");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen as the user sees it: the form or the game surface, with any dialog on top. */
    public Bitmap screen() {
        Bitmap shot;
        if (form != null) {
            shot = Bitmap.createBitmap(HostSurfaceShadow.WIDTH, HostSurfaceShadow.HEIGHT, Bitmap.Config.ARGB_8888);
            drawWindow(form.get().getWindow().getDecorView(), new Canvas(shot), true);
        } else {
            shot = surface.screen().copy(Bitmap.Config.ARGB_8888, true);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            drawWindow(dialog.getWindow().getDecorView(), new Canvas(shot), false);
        }
        return shot;
    }

    private static void drawWindow(View root, Canvas canvas, boolean full) {
        int w = HostSurfaceShadow.WIDTH;
        int h = HostSurfaceShadow.HEIGHT;
        int mode = full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        root.measure(View.MeasureSpec.makeMeasureSpec(full ? w : w * 3 / 4, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        canvas.save();
        canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
        root.draw(canvas);
        canvas.restore();
    }

    public void shot(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        out.println("host: saved " + file);
    }

    /** Copies the files of from into to; with prune, also removes from to what from lacks. */
    private static void copy(File from, File to, boolean prune) throws IOException {
        Path source = from.toPath();
        Path target = to.toPath();
        Files.createDirectories(target);
        if (prune) {
            try (Stream<Path> files = Files.walk(target)) {
                for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    if (!p.equals(target) && !Files.exists(source.resolve(target.relativize(p).toString()))) {
                        Files.delete(p);
                    }
                }
            }
        }
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path q = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(q);
                } else {
                    Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Changes whenever a file in dir is written, added or removed; 0 if it cannot be read now. */
    private static long stamp(File dir) {
        try (Stream<Path> files = Files.walk(dir.toPath())) {
            return files.mapToLong(p -> p.hashCode() * 31L + p.toFile().lastModified() * 17 + p.toFile().length()).sum();
        } catch (IOException | UncheckedIOException e) {
            return 0;
        }
    }

    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static void collect(View v, Class<?> type, List<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }
}
