/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A faded, blurred line, as if rubbed with a finger. */
public class SmudgeBrush extends BrushStroke {

    public SmudgeBrush() {
        super(BrushType.SMUDGE);
    }

    @Override
    protected void style(Paint paint) {
        paint.setAlpha(alpha * 3 / 4);
        paint.setMaskFilter(new BlurMaskFilter(size / 2 + 1, BlurMaskFilter.Blur.NORMAL));
    }
}
