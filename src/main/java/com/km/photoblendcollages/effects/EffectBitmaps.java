package com.km.photoblendcollages.effects;

import android.graphics.Bitmap;

/**
 * The bitmap the next effect step of the editor starts from.
 */
public class EffectBitmaps {
    /**
     * Shared across screens; FlipEffectTask both reads and replaces it.
     */
    public static Bitmap source;
}
