package com.km.photoblendcollages.freecollage.items;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A collage photo of the shape blend view.
 */
public class CollageItem extends TransformableObject {

    /**
     * Adds nothing to TransformableObject; the type only tells collage photos apart from frames.
     */
    public CollageItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
