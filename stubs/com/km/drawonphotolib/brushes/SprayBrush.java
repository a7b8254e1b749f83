/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

import java.util.Random;

/**
 * A spray of fine dots scattered across the brush width. The density (effect value, 0..100)
 * sets the dots per puff: 3 + density / 10.
 */
public class SprayBrush extends BrushStroke {

    public SprayBrush() {
        super(BrushType.SPRAY);
    }

    @Override
    protected void style(Paint paint) {
        // A fixed seed keeps the same puff on every redraw.
        Random random = new Random(7);
        Path puff = new Path();
        int dots = 3 + Math.round(effectValue / 10);
        for (int i = 0; i < dots; i++) {
            float x = (random.nextFloat() - 0.5f) * size;
            float y = (random.nextFloat() - 0.5f) * size;
            puff.addCircle(x, y, Math.max(1f, size / 12), Path.Direction.CW);
        }
        stamp(paint, puff, size / 2 + 2, PathDashPathEffect.Style.TRANSLATE);
    }
}
