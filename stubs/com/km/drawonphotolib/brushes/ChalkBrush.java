/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** Short rough dashes, like chalk on a board. */
public class ChalkBrush extends BrushStroke {

    public ChalkBrush() {
        super(BrushType.CHALK);
    }

    @Override
    protected void style(Paint paint) {
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setPathEffect(new ComposePathEffect(new DiscretePathEffect(3, 2),
                new DashPathEffect(new float[] {size + 2, size / 2 + 2}, 0)));
    }
}
