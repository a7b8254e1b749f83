package com.km.photoblendcollages.freecollage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtil {

    /**
     * Decodes the file scaled down (never up) to fit inside maxSize with its aspect ratio kept:
     * first a power-of-two inSampleSize, then an exact scale. Returns null for a null path or a
     * file that does not decode.
     */
    public static Bitmap decodeScaled(String path, Point maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int width = opts.outWidth, height = opts.outHeight;
        float scale = Math.min(1f, Math.min(maxSize.x / (float) width, maxSize.y / (float) height));
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (opts.inSampleSize * 2 * scale <= 1) {
            opts.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, opts);
        if (decoded == null) {
            return null;
        }
        int w = Math.max(1, Math.round(width * scale)), h = Math.max(1, Math.round(height * scale));
        if (decoded.getWidth() <= w && decoded.getHeight() <= h) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, w, h, true);
        decoded.recycle();
        return scaled;
    }
}
