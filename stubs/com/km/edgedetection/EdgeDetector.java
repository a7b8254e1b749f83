// Stand-in for the edge-refinement library: it refines nothing. It only cuts the image out
// along the given path, exactly as drawn.
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Cuts a region out of an image.
 */
public class EdgeDetector {

    /**
     * Returns a new bitmap of clip's size holding the image's pixels inside cut, transparent
     * elsewhere. image and cut share the same coordinates; the result's (0,0) is clip's top-left.
     */
    public static Bitmap detect(Bitmap image, Path cut, Rect clip) {
        Bitmap result = Bitmap.createBitmap(clip.width(), clip.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(-clip.left, -clip.top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(cut, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0, 0, paint);
        return result;
    }
}
