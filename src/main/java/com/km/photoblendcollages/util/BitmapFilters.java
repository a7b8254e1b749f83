/*
 * Builds each look as a 4x5 ColorMatrix and hands it to apply, which renders the source through
 * it. Compound looks start from a base matrix (sepia or desaturation) and postConcat a per-channel
 * scale and offset, so the second step works on the first step's output.
 */
package com.km.photoblendcollages.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters for the editor. Each returns a new ARGB_8888 bitmap; the alpha of every pixel
 * is kept.
 */
public class BitmapFilters {

    /**
     * Rows give output red, green, blue and alpha as weights of the input channels plus an offset.
     * The last row passes alpha through.
     */
    private static final float[] SEPIA = {
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0};

    public static Bitmap toSepia(Bitmap src) {
        return apply(src, new ColorMatrix(SEPIA));
    }

    /** Sepia with less contrast and a yellow cast. */
    public static Bitmap toOldPhoto(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix(SEPIA);
        // Runs after sepia. For white input, sepia red clamps to 255, then 0.8*255+35 gives 239.
        matrix.postConcat(new ColorMatrix(new float[]{
                0.8f, 0, 0, 0, 35,
                0, 0.8f, 0, 0, 30,
                0, 0, 0.65f, 0, 10,
                0, 0, 0, 1, 0}));
        return apply(src, matrix);
    }

    /** Every channel set to the pixel's luminance. */
    public static Bitmap toBlackAndWhite(Bitmap src) {
        return apply(src, new ColorMatrix(new float[]{
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0.299f, 0.587f, 0.114f, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Half-saturated, warmer and faded. */
    public static Bitmap toVintage(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        matrix.postConcat(new ColorMatrix(new float[]{
                0.85f, 0, 0, 0, 40,
                0, 0.8f, 0, 0, 25,
                0, 0, 0.7f, 0, 15,
                0, 0, 0, 1, 0}));
        return apply(src, matrix);
    }

    private static Bitmap apply(Bitmap src, ColorMatrix matrix) {
        // Drawing src through the filter onto an empty bitmap of the same size gives the filtered
        // copy and leaves src unchanged.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
