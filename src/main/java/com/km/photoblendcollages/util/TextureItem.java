package com.km.photoblendcollages.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * The shape blend's texture photo. Drawn with the view's mask paint (DST_OVER), it shows only where
 * the shape photo has been cut away.
 */
public class TextureItem extends TransformableObject {

    private boolean selected;

    public TextureItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setMaskPaint(Paint maskPaint) {
        // The view's Paint object itself is kept, not a copy, so later changes to it show on this
        // item's next draw.
        paint = maskPaint;
    }
}
