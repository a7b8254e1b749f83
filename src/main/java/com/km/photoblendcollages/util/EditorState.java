package com.km.photoblendcollages.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.photoblendcollages.R;

import java.io.File;

/**
 * Folders and file names of the cut photos, and the bitmaps the editor shares with its tasks.
 * A cut "123_cut.png" (the trimmed cut) keeps its work files in the folder "123" beside it:
 * "123/cutout.png" (the full-size cut-out) and "123/original.png" (the photo it was cut from).
 */
public class EditorState {

    /**
     * Read once, when the class is first loaded.
     */
    public static final String OUTPUT_DIR = Environment.getExternalStorageDirectory() + "/PhotoBlendCuts";

    public static final String CUT_MARKER = "_cut";
    /**
     * Begins with the separator, so appending it to the folder path "123" gives "123/original".
     */
    public static final String ORIGINAL_SUFFIX = File.separator + "original";
    public static final String CUTOUT_SUFFIX = File.separator + "cutout";

    /** The cut as it was before any effect; set by EraseView.rebuild until effects begin. */
    public static Bitmap baseBitmap;
    /** The cut with the effects chosen so far. */
    public static Bitmap effectBitmap;

    public static int penSize;

    /**
     * Parallel to effectMenuLabels, with the same length and order: the menu builder pairs them by
     * index and reports the icon id of the tapped item.
     */
    public static final int[] effectMenuIcons = {R.drawable.effect_orignal_normal, R.drawable.effect_sepia_normal,
            R.drawable.effect_oldphoto_normal, R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_fliphorizontal_normal, R.drawable.effect_flipvertical_normal};
    public static final int[] effectMenuLabels = {R.string.effect_original, R.string.effect_sepia,
            R.string.effect_old_photo, R.string.effect_black_and_white, R.string.effect_flip_horizontal,
            R.string.effect_flip_vertical};
}
