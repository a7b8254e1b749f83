package com.km.photoblendcollages.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows image files in ImageViews, decoded to about width x height on one background thread and
 * kept in a small memory cache. A decoded image is only set if its ImageView still wants that
 * path (a recycled grid cell may have been given another one meanwhile).
 */
public class ImageLoader {

    /**
     * One thread shared by every loader, so decodes run one at a time in the order asked. As a
     * daemon thread it does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "thumbnail-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final int width, height;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The path each ImageView wants now; used on the UI thread only. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    /**
     * The limit is in bytes, like sizeOf: one sixteenth of the heap limit, so 16 MB when the limit
     * is 256 MB.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void display(final String path, final ImageView imageView) {
        wanted.put(imageView, path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the old picture so a recycled view does not show another path's image while this
        // one loads.
        imageView.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = com.km.photoblendcollages.util.ImageLoader.load(context, width, height, false,
                        null, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed decode is not cached, so the next display of that path tries
                        // again.
                        if (bitmap == null) {
                            return;
                        }
                        // Cached even when the view has moved on, so a later display of this path
                        // is instant.
                        cache.put(path, bitmap);
                        // Runs on the UI thread, like every other use of wanted.
                        if (path.equals(wanted.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void clear() {
        cache.evictAll();
    }
}
