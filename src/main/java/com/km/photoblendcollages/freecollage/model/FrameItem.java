package com.km.photoblendcollages.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A sticker, a text image or a cut from the cuts strip on the free collage canvas. It shows the
 * canvas's selection mark while it is picked.
 */
public class FrameItem extends TransformableObject {

    /**
     * Adds nothing to TransformableObject; the type keeps these items apart from CutItem photos.
     */
    public FrameItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
