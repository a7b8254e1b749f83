package com.km.photoblendcollages.freecollage.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.km.photoblendcollages.util.ImageLoader;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtil {

    /**
     * Decodes the file scaled down (never up) to fit inside maxSize with its aspect ratio kept.
     * Returns null for a null path or a file that does not decode.
     */
    public static Bitmap decodeScaled(String path, Point maxSize) {
        // Returns before maxSize is read; for any other path maxSize must not be null.
        if (path == null) {
            return null;
        }
        return ImageLoader.load(null, maxSize.x, maxSize.y, false, null, path);
    }
}
