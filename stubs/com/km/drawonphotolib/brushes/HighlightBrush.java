/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A translucent marker line (40% of the brush alpha) with square ends. */
public class HighlightBrush extends BrushStroke {

    public HighlightBrush() {
        super(BrushType.HIGHLIGHT);
    }

    @Override
    protected void style(Paint paint) {
        paint.setAlpha(alpha * 2 / 5);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }
}
