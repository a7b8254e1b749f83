/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/** Diamonds as wide as the brush, stamped along the path and turned with it, 4 dp apart. */
public class PatternBrush extends BrushStroke {

    private final float gap;

    public PatternBrush(Context context) {
        super(BrushType.PATTERN);
        gap = 4 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void style(Paint paint) {
        float half = Math.max(1f, size / 2);
        Path diamond = new Path();
        diamond.moveTo(0, -half);
        diamond.lineTo(half, 0);
        diamond.lineTo(0, half);
        diamond.lineTo(-half, 0);
        diamond.close();
        stamp(paint, diamond, half * 2 + gap, PathDashPathEffect.Style.ROTATE);
    }
}
