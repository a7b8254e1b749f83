/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A half-width line broken into long strokes with small gaps. */
public class SketchBrush extends BrushStroke {

    public SketchBrush() {
        super(BrushType.SKETCH);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeWidth(Math.max(1f, size / 2));
        paint.setPathEffect(new DashPathEffect(new float[] {size * 2 + 4, 4}, 0));
    }
}
