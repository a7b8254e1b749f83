package com.km.photoblendcollages.freecollage.multitouch;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.photoblendcollages.util.TransformableObject;

/**
 * A photo of the smart blend view's collage layer.
 */
public class CollageItem extends TransformableObject {

    public CollageItem(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    /**
     * A TransformListener whose onTransform sets all of its values.
     */
    public static class TransformCallback extends TransformableObject.TransformListener {
        /**
         * Copies the gesture's result into this callback. TouchHandler uses one of these as the
         * gesture's base and another as the next transform.
         */
        public void onTransform(float x, float y, boolean uniform, float scale, boolean xy,
                                float scaleX, float scaleY, boolean rotate, float angle) {
            set(x, y, uniform, scale, xy, scaleX, scaleY, rotate, angle);
        }
    }
}
