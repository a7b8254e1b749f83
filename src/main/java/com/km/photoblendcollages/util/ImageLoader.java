package com.km.photoblendcollages.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Decodes a photo file scaled down to fit a given size.
 */
public class ImageLoader {

    /**
     * Decodes the file at path so that it fits within width x height, keeping its aspect ratio:
     * first a power-of-two inSampleSize, then an exact scale. With applyExifRotation the photo is
     * turned upright as its EXIF orientation says. options are the decode options to start from
     * (null for the defaults). Returns null when the file can't be decoded.
     */
    public static Bitmap load(Context context, int width, int height, boolean applyExifRotation,
                              BitmapFactory.Options options, String path) {
        // The caller's options object is reused and changed: its bounds flag and inSampleSize are
        // overwritten.
        if (options == null)
            options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it reads the size without allocating pixels. A size of 0 or less means
        // the file can't be read.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        int rotation = applyExifRotation ? readRotation(path) : 0;
        // The box applies to the upright photo, so a quarter turn swaps which side is measured
        // against which.
        boolean turned = rotation == 90 || rotation == 270;
        int uprightWidth = turned ? options.outHeight : options.outWidth;
        int uprightHeight = turned ? options.outWidth : options.outHeight;

        int sampleSize = 1;
        // Halves while both sides would still cover the box. E.g. 4000x3000 into 1000x1000: a
        // sample of 2 gives 2000x1500, while 4 would give only 750 high, so it stops at 2.
        while (uprightWidth / (sampleSize * 2) >= width && uprightHeight / (sampleSize * 2) >= height)
            sampleSize *= 2;
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        float sampledWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
        float sampledHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(width / sampledWidth, height / sampledHeight);
        // Only shrinks, never enlarges: the example's 2000x1500 is scaled by 0.5 to 1000x750.
        if (scale < 1)
            matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The clockwise rotation in degrees that the file's EXIF orientation asks for. */
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations give 0, and so does a file whose EXIF can't be
            // read.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
