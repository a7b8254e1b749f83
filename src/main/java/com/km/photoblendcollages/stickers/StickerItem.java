package com.km.photoblendcollages.stickers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A sticker of the shape blend view, drawn above both photos.
 */
public class StickerItem extends TransformableObject {

    /**
     * Placed, scaled, rotated and drawn exactly as any TransformableObject; it adds nothing.
     */
    public StickerItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
