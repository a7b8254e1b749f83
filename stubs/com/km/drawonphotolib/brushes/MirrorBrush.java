/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Canvas;

import com.km.drawonphotolib.brushstyles.BrushType;

/**
 * A plain line drawn twice: where the finger went and mirrored across the vertical centre line
 * of the view (width given to the constructor; the height is not needed).
 */
public class MirrorBrush extends BrushStroke {

    private final int width;

    public MirrorBrush(int width, int height) {
        super(BrushType.MIRROR);
        this.width = width;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        canvas.scale(-1, 1, width / 2f, 0);
        super.draw(canvas);
        canvas.restore();
    }
}
