/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A thin line, a quarter of the size wide. */
public class PencilBrush extends BrushStroke {

    public PencilBrush() {
        super(BrushType.PENCIL);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1f, size / 4));
    }
}
