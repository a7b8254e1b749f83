package com.km.photoblendcollages.freecollage.model;

import android.os.Environment;

import com.km.photoblendcollages.R;

/**
 * The fixed assets of the collage and blend screens: collage textures, blend shape icons and the
 * creations folder.
 */
public class CollageAssets {

    /**
     * Drawable ids of the collage textures; an index into this array picks one texture.
     */
    public static int[] textureIds = {R.drawable.texture_1, R.drawable.texture_2,
            R.drawable.texture_3, R.drawable.texture_4};

    /** The creations folder; R.string.image_path saves into it. */
    public static String dirPath = Environment.getExternalStorageDirectory() + "/PhotoBlendCollages";

    /**
     * One icon drawable id per blend shape; the dirPath above is built once, when the class loads.
     */
    public static int[] blendShapeIcons = {R.drawable.ic_circular, R.drawable.ic_creative,
            R.drawable.ic_diamond, R.drawable.ic_flower, R.drawable.ic_line, R.drawable.ic_star,
            R.drawable.ic_wave};
}
