package com.km.photoblendcollages.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Decodes photo files scaled to fit a fixed size, through ImageLoader.
 */
public class BitmapDecoder {

    private final Context context;
    private final int width;
    private final int height;

    /**
     * width and height are the box every decode is fitted within, for the whole life of the
     * decoder.
     */
    public BitmapDecoder(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /** The photo fitted within this decoder's size, or null when it can't be decoded. */
    public Bitmap decode(String path, boolean applyExifRotation) {
        // No starting options are passed, so each call decodes from fresh defaults.
        return ImageLoader.load(context, width, height, applyExifRotation, null, path);
    }
}
