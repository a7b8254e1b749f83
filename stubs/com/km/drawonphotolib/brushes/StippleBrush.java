/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/** Small dots (a quarter of the size) close together. */
public class StippleBrush extends BrushStroke {

    public StippleBrush() {
        super(BrushType.STIPPLE);
    }

    @Override
    protected void style(Paint paint) {
        stamp(paint, circle(Math.max(1f, size / 4)), size * 0.75f + 2,
                PathDashPathEffect.Style.TRANSLATE);
    }
}
