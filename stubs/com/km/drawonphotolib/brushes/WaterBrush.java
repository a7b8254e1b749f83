/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A watery line: a full-width ribbon with long gentle ripples, slightly see-through. */
public class WaterBrush extends BrushStroke {

    public WaterBrush() {
        super(BrushType.WATER);
    }

    @Override
    protected void style(Paint paint) {
        float length = size * 5 + 10;
        paint.setAlpha(alpha * 3 / 4);
        stamp(paint, wave(length, size / 3 + 2, Math.max(2f, size)), length,
                PathDashPathEffect.Style.MORPH);
    }
}
