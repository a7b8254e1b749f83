/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A zigzag wave: a half-width ribbon swinging half the size either side of the path. */
public class WaveBrush extends BrushStroke {

    public WaveBrush() {
        super(BrushType.WAVE);
    }

    @Override
    protected void style(Paint paint) {
        float length = size * 3 + 6;
        stamp(paint, wave(length, size / 2 + 1, Math.max(2f, size / 2)), length,
                PathDashPathEffect.Style.MORPH);
    }
}
