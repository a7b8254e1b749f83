/*
 * setBitmap stores the reference and asks for a redraw, and onDraw works out the fit rectangle
 * again each frame from the current view size, so a resize needs no extra handling.
 */
package com.km.photoblendcollages.coloreffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap fitted inside the view, aspect ratio kept and centred.
 */
public class EffectsView extends View {

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public EffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The smaller ratio makes the whole bitmap fit: a 400x200 bitmap in a 300x300 view gives
        // min(0.75, 1.5) = 0.75, so it is drawn 300x150 at left 0, top 75.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }
}
