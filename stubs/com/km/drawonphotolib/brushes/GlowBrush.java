/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A solid line with a blurred halo around it. */
public class GlowBrush extends BrushStroke {

    public GlowBrush() {
        super(BrushType.GLOW);
    }

    @Override
    protected void style(Paint paint) {
        paint.setMaskFilter(new BlurMaskFilter(size / 2 + 1, BlurMaskFilter.Blur.SOLID));
    }
}
