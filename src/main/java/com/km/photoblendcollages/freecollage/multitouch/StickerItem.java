package com.km.photoblendcollages.freecollage.multitouch;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A sticker of the smart blend view, drawn above its collage items.
 */
public class StickerItem extends TransformableObject {

    /**
     * Adds nothing to TransformableObject; the type keeps stickers apart from photos.
     */
    public StickerItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
