package com.km.photoblendcollages.coloreffect;

import android.graphics.Bitmap;

/**
 * The colour effects in strip order, their display names, and the bitmap the effects screen hands
 * back to its caller.
 */
public class ColorEffectConfig {

    /**
     * Order matters: a spec's index here is its place in the strip and in effectNames.
     */
    public enum EffectSpec {
        Original, Sepia, Saturate, Contrast, Sharpen, Blur, Gama, Posterize, Invert, Alpha, Brighten,
        BoostRed, Adjust, Slumber, Perpeta, Greenish, Expose, Lomo, EarlyBird, EarlyBird2, Anna1, Anna2,
        /**
         * A new look goes before DXeffect1, with its name at the same place in LOOK_NAMES;
         * otherwise every later name shifts by one.
         */
        Sepia2, Bluegreen, Pop1, Pop2, RedScale, Gray, Toster,
        DXeffect1, DXeffect2, DXeffect3, DXeffect4, DXeffect5, DXeffect6, DXeffect7, DXeffect8, DXeffect9,
        DXeffect10, DXeffect11, DXeffect12, DXeffect13, DXeffect14, DXeffect15, DXeffect16, DXeffect17,
        DXeffect18, DXeffect19, DXeffect20, DXeffect21, DXeffect22, DXeffect23, DXeffect24, DXeffect25,
        DXeffect26, DXeffect27, DXeffect28, DXeffect29, DXeffect30, DXeffect31, DXeffect32, DXeffect33,
        DXeffect34, DXeffect35, DXeffect36, DXeffect37, DXeffect38, DXeffect39
    }

    /** Names of the effects before DXeffect1; the DXeffects are named "FX 1".."FX 39". */
    private static final String[] LOOK_NAMES = {
            "Original", "Sepia", "Saturate", "Contrast", "Sharpen", "Blur", "Gamma", "Posterize", "Invert",
            "Alpha", "Brighten", "Boost Red", "Adjust", "Slumber", "Perpeta", "Greenish", "Expose", "Lomo",
            "Early Bird", "Early Bird 2", "Anna 1", "Anna 2", "Sepia 2", "Blue Green", "Pop 1", "Pop 2",
            "Red Scale", "Gray", "Toaster"};

    /**
     * One shared array: values() is called once, and changing this array changes the order
     * everywhere.
     */
    public static EffectSpec[] effectSpecs = EffectSpec.values();

    /** Display names, same length and order as effectSpecs. */
    public static String[] effectNames = new String[effectSpecs.length];

    static {
        for (int i = 0; i < effectNames.length; i++) {
            // With 29 look names, index 29 gives "FX 1" and the last index, 67, gives "FX 39".
            effectNames[i] = i < LOOK_NAMES.length ? LOOK_NAMES[i] : "FX " + (i - LOOK_NAMES.length + 1);
        }
    }

    /** Set by EffectsActivity when it finishes with RESULT_OK. */
    public static Bitmap resultBitmap;
}
