/*
 * Renders colour-effect previews of one source bitmap on a single background thread and shows them
 * in ImageViews. display() answers from a spec-keyed map of weak references while the bitmap is
 * still alive. Otherwise enqueue() drops older tasks for the same view, pushes a LoadTask onto a
 * stack and starts LoaderThread on first use. The thread pops the newest task, renders it through
 * applyEffect(), caches the result and, if the view's tag still names that effect, posts a
 * ResultUpdater to the UI thread. The stack's monitor guards pushes and pops and carries the
 * wait/notify handshake, and stop() interrupts the thread to end it.
 */
package com.km.photoblendcollages.coloreffect.filtercache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.km.photoblendcollages.coloreffect.ColorEffectConfig.EffectSpec;
import com.km.photoblendcollages.coloreffect.imaging.effects.filters.ColorFilters;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class EffectImageLoader {

    private static final String TAG = EffectImageLoader.class.getSimpleName();

    /**
     * Drawable resource shown when a render yields no bitmap; 0 means the view is left unchanged
     * in that case.
     */
    final int placeholderRes;

    /**
     * Pending work shared by the UI thread, which pushes, and the loader thread, which pops.
     */
    TaskQueue taskQueue = new TaskQueue();

    /**
     * The single worker; it is started by the first enqueue() and, being a Thread, cannot run
     * again once it has ended.
     */
    LoaderThread loaderThread = new LoaderThread();

    /**
     * Every effect is computed from this bitmap; when it is null applyEffect() returns null and
     * views fall back to the placeholder.
     */
    Bitmap sourceBitmap;

    int targetWidth;
    int targetHeight;

    int sequence = 1;

    private File cacheDir;

    // Filled on the loader thread and read in display() on the UI thread.
    private Map<EffectSpec, WeakReference<Bitmap>> memoryCache = Collections.synchronizedMap(new HashMap<EffectSpec, WeakReference<Bitmap>>());

    /**
     * The bitmap is kept by reference and is not copied.
     */
    public EffectImageLoader(Context context, int placeholderResource, int width, int height, Bitmap bitmap) {

        sourceBitmap = bitmap;

        targetWidth = width;
        targetHeight = height;

        // Runs one step below normal priority so filter work competes less with the UI thread.
        loaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        // Prefers a fixed folder on mounted external storage and falls back to the app's internal
        // cache directory otherwise.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "/dexati/filters/cache");
        } else {
            cacheDir = context.getCacheDir();
        }

        // mkdirs() also creates any missing parent folders.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();

        }

        this.placeholderRes = placeholderResource;
    }

    /**
     * Called from display() on the UI thread. Removing older tasks for the same view first means a
     * recycled view only gets its latest request. Pushing onto a stack makes the loader serve the
     * most recent request first, and notifyAll wakes the loader if it is waiting on an empty
     * stack.
     */
    private void enqueue(EffectSpec spec, String name, Context context,
                         ImageView view, View progressView) {
        taskQueue.cancelFor(view);
        LoadTask task = new LoadTask(spec, name, view, progressView);
        synchronized (taskQueue.items) {
            taskQueue.items.push(task);
            taskQueue.items.notifyAll();
        }

        // start thread if it's not started yet
        if (loaderThread.getState() == Thread.State.NEW) {
            loaderThread.start();
        }
    }

    /**
     * Ends the loader thread; called when the screen that owns this loader is destroyed.
     */
    public void stop() {
        // If the thread is waiting, wait() throws InterruptedException and it exits; if it is
        // rendering, the interrupt flag is seen after the current task.
        loaderThread.interrupt();
    }

    /**
     * Maps each spec to one ColorFilters call with fixed arguments, compared by identity. Original
     * returns the source bitmap itself, not a copy. Returns null when there is no source, when the
     * spec matches no branch, or when a filter throws an Exception; Errors such as
     * OutOfMemoryError are not caught here and reach LoaderThread.
     */
    public Bitmap applyEffect(EffectSpec spec, String name) {
        Bitmap bm = null;

        if (sourceBitmap == null) {
            return null;
        }

        try {
            if (spec == EffectSpec.Original) {
                bm = sourceBitmap;
            } else if (spec == EffectSpec.Sepia) {
                bm = ColorFilters.sepia(sourceBitmap);
            } else if (spec == EffectSpec.Saturate) {
                bm = ColorFilters.saturate(sourceBitmap, -70);
            } else if (spec == EffectSpec.Contrast) {
                bm = ColorFilters.contrast(sourceBitmap, 70);
            } else if (spec == EffectSpec.Sharpen) {
                bm = ColorFilters.sharpen(sourceBitmap);
            } else if (spec == EffectSpec.Blur) {
                bm = ColorFilters.blur(sourceBitmap, 5);
            } else if (spec == EffectSpec.Gama) {
                bm = ColorFilters.gamma(sourceBitmap, 15);
            } else if (spec == EffectSpec.Posterize) {
                bm = ColorFilters.posterize(sourceBitmap, 8);
            } else if (spec == EffectSpec.Invert) {
                bm = ColorFilters.invert(sourceBitmap);
            } else if (spec == EffectSpec.Alpha) {
                bm = ColorFilters.alpha(sourceBitmap, 10);
            } else if (spec == EffectSpec.Brighten) {
                bm = ColorFilters.brighten(sourceBitmap, 30);
            } else if (spec == EffectSpec.BoostRed) {
                bm = ColorFilters.boostRed(sourceBitmap);
            } else if (spec == EffectSpec.Adjust) {
                bm = ColorFilters.adjust(sourceBitmap);
            } else if (spec == EffectSpec.Slumber) {
                bm = ColorFilters.tint(sourceBitmap, 0, 0, -30);
            } else if (spec == EffectSpec.Perpeta) {
                bm = ColorFilters.tint(sourceBitmap, 28, 22, -16);
            } else if (spec == EffectSpec.Greenish) {
                bm = ColorFilters.tint(sourceBitmap, -14, 24, -15);
            } else if (spec == EffectSpec.Expose) {
                bm = ColorFilters.expose(sourceBitmap, 10);
            } else if (spec == EffectSpec.Lomo) {
                bm = ColorFilters.lomo(sourceBitmap);
            } else if (spec == EffectSpec.EarlyBird) {
                bm = ColorFilters.earlyBird(sourceBitmap);
            } else if (spec == EffectSpec.EarlyBird2) {
                bm = ColorFilters.earlyBird2(sourceBitmap);
            } else if (spec == EffectSpec.Anna1) {
                bm = ColorFilters.anna1(sourceBitmap);
            } else if (spec == EffectSpec.Anna2) {
                bm = ColorFilters.anna2(sourceBitmap);
            } else if (spec == EffectSpec.Sepia2) {
                bm = ColorFilters.sepia2(sourceBitmap);
            } else if (spec == EffectSpec.Bluegreen) {
                bm = ColorFilters.blueGreen(sourceBitmap);
            } else if (spec == EffectSpec.Pop1) {
                bm = ColorFilters.pop1(sourceBitmap);
            } else if (spec == EffectSpec.Pop2) {
                bm = ColorFilters.pop2(sourceBitmap);
            } else if (spec == EffectSpec.RedScale) {
                bm = ColorFilters.redScale(sourceBitmap);
            } else if (spec == EffectSpec.Gray) {
                bm = ColorFilters.gray(sourceBitmap);
            } else if (spec == EffectSpec.Toster) {
                bm = ColorFilters.toaster(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect1) {
                bm = ColorFilters.dxEffect1(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect2) {
                bm = ColorFilters.dxEffect2(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect3) {
                bm = ColorFilters.dxEffect3(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect4) {
                bm = ColorFilters.dxEffect4(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect5) {
                bm = ColorFilters.dxEffect5(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect6) {
                bm = ColorFilters.dxEffect6(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect7) {
                bm = ColorFilters.dxEffect7(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect8) {
                bm = ColorFilters.dxEffect8(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect9) {
                bm = ColorFilters.dxEffect9(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect10) {
                bm = ColorFilters.dxEffect10(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect11) {
                bm = ColorFilters.dxEffect11(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect12) {
                bm = ColorFilters.dxEffect12(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect13) {
                bm = ColorFilters.dxEffect13(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect14) {
                bm = ColorFilters.dxEffect14(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect15) {
                bm = ColorFilters.dxEffect15(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect16) {
                bm = ColorFilters.dxEffect16(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect17) {
                bm = ColorFilters.dxEffect17(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect18) {
                bm = ColorFilters.dxEffect18(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect19) {
                bm = ColorFilters.dxEffect19(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect20) {
                bm = ColorFilters.dxEffect20(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect21) {
                bm = ColorFilters.dxEffect21(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect22) {
                bm = ColorFilters.dxEffect22(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect23) {
                bm = ColorFilters.dxEffect23(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect24) {
                bm = ColorFilters.dxEffect24(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect25) {
                bm = ColorFilters.dxEffect25(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect26) {
                bm = ColorFilters.dxEffect26(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect27) {
                bm = ColorFilters.dxEffect27(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect28) {
                bm = ColorFilters.dxEffect28(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect29) {
                bm = ColorFilters.dxEffect29(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect30) {
                bm = ColorFilters.dxEffect30(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect31) {
                bm = ColorFilters.dxEffect31(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect32) {
                bm = ColorFilters.dxEffect32(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect33) {
                bm = ColorFilters.dxEffect33(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect34) {
                bm = ColorFilters.dxEffect34(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect35) {
                bm = ColorFilters.dxEffect35(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect36) {
                bm = ColorFilters.dxEffect36(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect37) {
                bm = ColorFilters.dxEffect37(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect38) {
                bm = ColorFilters.dxEffect38(sourceBitmap);
            } else if (spec == EffectSpec.DXeffect39) {
                bm = ColorFilters.dxEffect39(sourceBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Shows the effect bitmap from the memory cache if it is still held,
     * otherwise queues the effect for rendering on the loader thread.
     */
    public void display(EffectSpec spec, String name, Context context, ImageView imageView, View progressView) {

        Bitmap bitmap = null;

        // The map holds weak references, so an entry can exist after its bitmap was collected;
        // ref.get() then returns null and the effect is rendered again.
        WeakReference<Bitmap> ref = memoryCache.get(spec);
        if (ref != null) {
            bitmap = ref.get();
        }

        if (bitmap == null) {

            // A spec whose entry exists but whose bitmap was collected hides the progress view;
            // only a spec never cached shows it.
            if (progressView != null) {
                // spin placeholder
                if (ref != null && memoryCache.containsKey(spec)) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            // Queued even while a render for the same spec is pending for another view, since
            // cancelFor() only drops tasks of this view.
            enqueue(spec, name, context, imageView, progressView);

        } else {

            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            // A cache hit is applied synchronously, so display() must be called on the UI thread.
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Called when the image has been loaded
     */
    class ResultUpdater implements Runnable {

        Bitmap bitmap;
        ImageView imageView;
        View progressView;

        public ResultUpdater(Bitmap bitmap, ImageView imageView, View progressView) {
            this.bitmap = bitmap;
            this.imageView = imageView;
            this.progressView = progressView;
        }

        /**
         * Runs on the UI thread. A null bitmap from a failed render shows placeholderRes unless it
         * is 0. On OutOfMemoryError the bitmap is recycled and a collection is requested.
         */
        @Override
        public void run() {
            try {
                // stop spinning placeholder
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (placeholderRes != 0) {
                    imageView.setImageResource(placeholderRes);
                }
            } catch (OutOfMemoryError e) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Represent a Effect to be loaded
     */
    private class LoadTask {
        public EffectSpec effect;
        public ImageView view;
        /**
         * Carries the name passed to display() through to applyEffect().
         */
        public String key;
        public View progressView;

        public LoadTask(EffectSpec effect, String name, ImageView view, View progressView) {
            this.effect = effect;
            this.view = view;
            this.key = name;
            this.progressView = progressView;
        }
    }

    /**
     * A stack of pending effect render tasks.
     */
    class TaskQueue {
        /**
         * Stack is LIFO: the last task pushed is the first popped.
         */
        private Stack<LoadTask> items = new Stack<LoadTask>();

        /**
         * Removes every task whose view is this exact instance, compared by identity rather than
         * equals. The index advances only when nothing is removed, because remove(i) shifts later
         * items down. For [A(v1), B(v1), C(v2)] and v1, i stays 0 while A then B are removed, then
         * C is kept and i becomes 1, ending the loop.
         */
        public void cancelFor(ImageView view) {
            try {
                int i = 0;
                while (i < items.size()) {
                    if (items.get(i).view == view) {
                        items.remove(i);
                    } else {
                        i++;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each pass waits for work, pops the newest task, renders it, caches it, then posts it to the
     * UI thread if the view still wants this effect.
     */
    class LoaderThread extends Thread {
        @Override
        public void run() {
            try {
                while (true) {

                    // thread waits until there are images in the
                    // queue to be retrieved; the check is made under the lock that enqueue
                    // notifies on, so a task pushed just before the wait is not missed
                    synchronized (taskQueue.items) {
                        if (taskQueue.items.size() == 0) {
                            taskQueue.items.wait();
                        }
                    }

                    // When we have images to be loaded
                    if (taskQueue.items.size() != 0) {
                        LoadTask task;

                        synchronized (taskQueue.items) {
                            task = taskQueue.items.pop();
                        }

                        // Rendering happens outside the lock, so enqueue() is not blocked during a
                        // slow filter.
                        final Bitmap bitmap = applyEffect(task.effect, task.key);
                        // A null result is cached too, as a reference to null, so later display()
                        // calls see the key and hide the progress view while rendering again.
                        memoryCache.put(task.effect, new WeakReference<Bitmap>(bitmap));

                        // Requires each view's tag to be a non-null EffectSpec and its context to
                        // be an Activity. When a recycled view has been rebound to another effect,
                        // the stale result is cached but not shown.
                        if (((EffectSpec) task.view.getTag()).equals(task.effect)) {
                            ResultUpdater updater = new ResultUpdater(bitmap, task.view, task.progressView);
                            // updates the imagview
                            ((Activity) task.view.getContext()).runOnUiThread(updater);
                        }
                    }
                    // Thread.interrupted() clears the flag while checking it; an interrupt that
                    // arrives during rendering ends the loop here.
                    if (Thread.interrupted()) {
                        break;
                    }

                }
            } catch (java.lang.OutOfMemoryError e) {
                // An OutOfMemoryError from any filter ends the thread; later enqueue() calls do
                // not restart it because its state is no longer NEW.
                e.printStackTrace();
                System.gc();
            } catch (InterruptedException e) {
                // allow thread to exit
            }
        }
    }

}
