package com.km.photoblendcollages.items;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.stickers.StickerItem;

/**
 * A sticker or text added in the shape blend; it is drawn, placed and hit like the other stickers.
 */
public class EditableItem extends StickerItem {

    /**
     * Adds nothing to StickerItem; the type only marks items added in the shape blend.
     */
    public EditableItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }
}
