// Stand-in for the image cache library: decodes the image file a path or file:// URI names.
package com.imagelib.loader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads bitmaps from files named by a plain path or a file:// URI.
 */
public class ImageCache {
    private static final String FILE_SCHEME = "file://";
    private static final ImageCache INSTANCE = new ImageCache();

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * The decoded file, or null when it cannot be decoded.
     */
    public Bitmap loadBitmap(String uri) {
        String path = uri.startsWith(FILE_SCHEME) ? uri.substring(FILE_SCHEME.length()) : uri;
        return BitmapFactory.decodeFile(path);
    }
}
