package com.km.photoblendcollages.freecollage.multitouch;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A frame of the smart blend view, drawn above its collage items.
 */
public class FrameItem extends TransformableObject {

    /**
     * Adds nothing to TransformableObject; the type keeps frames apart from photos.
     */
    public FrameItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
