package com.km.photoblendcollages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the job tests share: photos on storage, fingers, screens started as the app starts them. */
public final class TestSupport {

    private TestSupport() {
    }

    /** AsyncTasks run their background work at execute(); their results arrive when the main looper idles. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A solid-colour PNG in external storage's Pictures folder; newer photos get later times. */
    public static String photo(String name, int width, int height, int color, long modified) throws Exception {
        // Robolectric gives each test its own external storage folder, so files do not carry over
        // between tests.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The result is ignored; mkdirs returns false when the folder is already there.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This comes after the stream is closed, because writing the file would overwrite the time
        // set here.
        file.setLastModified(modified);
        return file.getAbsolutePath();
    }

    public static Bitmap png(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for the loaders that run their own threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This tries at most 500 rounds of 10 ms, about 5 s. It returns without failing if the
        // condition never holds, so the caller's own assertion reports that.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // This delivers whatever the last round posted to the main thread.
        idle();
    }

    /** A one-finger drag through the points x0, y0, x1, y1, ... */
    public static void drag(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        // xy needs an even length of at least 2; fewer values throw. The final point gets both a
        // MOVE and the UP.
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Times rise 2 ms per point. For three points, DOWN is at +0, the MOVEs at +2 and +4,
            // and UP at +5.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        idle();
    }

    /** The view as it draws, at its own size. */
    public static Bitmap render(View view) {
        // The view must be laid out first, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The views of a type under root, in layout order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        // root itself is included; children follow depth first.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Starts the screen the caller asked for last, laid out. */
    public static <T extends Activity> T next(Activity caller, Class<T> type) {
        // This takes the intent off the caller's record, so a second call sees another one.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // An intent without a component throws a NullPointerException, not this AssertionError.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views have sizes.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands a finished screen's result to the caller that started it for a result. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        // request must be the intent the caller started for a result; the request code is found
        // from it.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }
}
