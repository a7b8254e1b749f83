package com.km.photoblendcollages.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * The shape blend's shape photo: the photo the blend shape cuts its hole through.
 */
public class ShapeItem extends TransformableObject {

    /**
     * Positioned and drawn just as any TransformableObject; nothing is added.
     */
    public ShapeItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
