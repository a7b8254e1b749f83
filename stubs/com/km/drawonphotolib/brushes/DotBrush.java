/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A row of round dots as wide as the brush. */
public class DotBrush extends BrushStroke {

    public DotBrush() {
        super(BrushType.DOT);
    }

    @Override
    protected void style(Paint paint) {
        stamp(paint, circle(Math.max(1f, size / 2)), size * 1.5f + 2,
                PathDashPathEffect.Style.TRANSLATE);
    }
}
