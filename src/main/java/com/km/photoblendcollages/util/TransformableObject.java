package com.km.photoblendcollages.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.km.photoblendcollages.freecollage.multitouch.CollageItem;

/**
 * A bitmap placed on a view by its centre, its x and y scale and its angle (radians). The item
 * classes of the blend, smart blend and collage views extend it; the touch controllers read and
 * change its transform through a TransformListener. getX/getY, contains and
 * applyTo are the names the multitouch views use for the same members.
 */
public class TransformableObject {

    protected Bitmap bitmap;
    protected Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    /**
     * A single Matrix is reused by every call, so a matrix that has been returned is overwritten
     * by the next getMatrix().
     */
    private final Matrix matrix = new Matrix();

    /**
     * Starts centred at (0, 0), unscaled and unrotated; applyResources places it.
     */
    public TransformableObject(Bitmap bitmap, Resources resources) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Maps the bitmap's pixels onto the view: centred on (centerX, centerY), scaled, then rotated.
     */
    private Matrix getMatrix() {
        // The order matters: centre to the origin, scale, rotate, then move to the centre, so
        // scaling and turning happen about the bitmap's middle and scaling follows the bitmap's
        // own axes. E.g. a 200x100 bitmap at scale 2 centred on (300, 300) covers x 100-500 and y
        // 200-400.
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scaleX, scaleY);
        // angle is kept in radians, while Matrix takes degrees.
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(getMatrix());
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
    }

    /**
     * True when the view point lies on the bitmap's rectangle as it is drawn.
     */
    public boolean containsPoint(float x, float y) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        // Maps the view point back into bitmap pixels, so a rotated item is hit only on its drawn
        // area, not on its bounding box.
        getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }

    /**
     * Takes the centre, scale and angle the controller worked out.
     */
    public boolean applyTransform(TransformListener t) {
        centerX = t.centerX;
        centerY = t.centerY;
        // uniform wins. Otherwise scaleX and scaleY are taken whether or not xy is set. Without
        // rotate, the angle stays as it was.
        if (t.uniform) {
            scaleX = scaleY = t.scale;
        } else {
            scaleX = t.scaleX;
            scaleY = t.scaleY;
        }
        if (t.rotate) {
            angle = t.angle;
        }
        // Always true.
        return true;
    }

    /**
     * Places the bitmap unscaled and unrotated with its top-left corner at position.
     */
    public void applyResources(Resources resources, int[] position) {
        scaleX = scaleY = 1;
        angle = 0;
        // bitmap must be set. E.g. a 100x60 bitmap at (10, 20) gets the centre (60, 50).
        centerX = position[0] + bitmap.getWidth() / 2f;
        centerY = position[1] + bitmap.getHeight() / 2f;
    }

    /**
     * The unscaled bitmap size; the drawn size is this times scaleX or scaleY.
     */
    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The centre, not the left or top edge.
     */
    public float getX() {
        return centerX;
    }

    public float getY() {
        return centerY;
    }

    public boolean contains(float x, float y) {
        return containsPoint(x, y);
    }

    public boolean applyTo(CollageItem.TransformCallback t) {
        return applyTransform(t);
    }

    /**
     * A transform handed between an item and a touch controller. uniform: one scale for x and y,
     * else xy with scaleX/scaleY; rotate: the angle counts.
     */
    public static class TransformListener {
        public float centerX, centerY, scale, scaleX, scaleY, angle;
        public boolean uniform, xy, rotate;

        /**
         * The arguments follow the field order: centre, uniform scale, the x and y scales, then
         * the angle.
         */
        public void set(float centerX, float centerY, boolean uniform, float scale, boolean xy,
                        float scaleX, float scaleY, boolean rotate, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.uniform = uniform;
            this.scale = scale;
            this.xy = xy;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.rotate = rotate;
            this.angle = angle;
        }
    }
}
