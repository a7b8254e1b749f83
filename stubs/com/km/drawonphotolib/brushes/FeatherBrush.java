/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A soft-edged line: blurred by size x (100 - hardness) / 100 (hardness 0..100). */
public class FeatherBrush extends BrushStroke {

    public FeatherBrush() {
        super(BrushType.FEATHER);
    }

    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, size * (100 - hardness) / 100),
                BlurMaskFilter.Blur.NORMAL));
    }
}
