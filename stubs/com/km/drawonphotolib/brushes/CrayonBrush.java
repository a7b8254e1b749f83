/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A slightly faded line with a jagged, waxy edge. */
public class CrayonBrush extends BrushStroke {

    public CrayonBrush() {
        super(BrushType.CRAYON);
    }

    @Override
    protected void style(Paint paint) {
        paint.setAlpha(alpha * 7 / 8);
        paint.setPathEffect(new DiscretePathEffect(size / 2 + 2, size / 4 + 1));
    }
}
