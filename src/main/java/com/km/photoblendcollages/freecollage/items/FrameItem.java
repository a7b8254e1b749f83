package com.km.photoblendcollages.freecollage.items;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A frame of the shape blend view.
 */
public class FrameItem extends TransformableObject {

    /**
     * Adds nothing to TransformableObject; the type marks the item as a frame.
     */
    public FrameItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
