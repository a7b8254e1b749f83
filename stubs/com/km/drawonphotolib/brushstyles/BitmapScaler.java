/*
 * Stand-in for the drawing library (com.km.drawonphotolib): bitmap scaling helper.
 */
package com.km.drawonphotolib.brushstyles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Scales a bitmap to a target box. The source bitmap is left as it is (not recycled). */
public class BitmapScaler {

    public enum ScaleMode { FIT, CROP }

    /** Same as {@link #scaleBitmap}. */
    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        return scaleBitmap(bitmap, width, height, mode);
    }

    /**
     * FIT: the whole bitmap scaled to lie inside width x height, keeping its aspect; one side of
     * the result equals the box side. CROP: scaled to cover the box and its centre cut out, so the
     * result is exactly width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        if (mode == ScaleMode.FIT) {
            int outW = width;
            int outH = height;
            if ((float) width / srcW <= (float) height / srcH) {
                outH = Math.max(1, Math.min(height, Math.round((float) srcH * width / srcW)));
            } else {
                outW = Math.max(1, Math.min(width, Math.round((float) srcW * height / srcH)));
            }
            return Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        }
        float scale = Math.max((float) width / srcW, (float) height / srcH);
        int cropW = Math.min(srcW, Math.round(width / scale));
        int cropH = Math.min(srcH, Math.round(height / scale));
        int left = (srcW - cropW) / 2;
        int top = (srcH - cropH) / 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, new Rect(left, top, left + cropW, top + cropH),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
