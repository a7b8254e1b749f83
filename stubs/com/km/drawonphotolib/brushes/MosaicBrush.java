/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

import com.km.drawonphotolib.brushstyles.BrushType;

/**
 * A row of square tiles with thin gaps. A tile is the brush size, but at least a fiftieth of the
 * view's shorter side (width x height given to the constructor).
 */
public class MosaicBrush extends BrushStroke {

    private final float minTile;

    public MosaicBrush(int width, int height) {
        super(BrushType.MOSAIC);
        minTile = Math.min(width, height) / 50f;
    }

    @Override
    protected void style(Paint paint) {
        float tile = Math.max(size, minTile);
        Path square = new Path();
        square.addRect(-tile * 0.4f, -tile * 0.4f, tile * 0.4f, tile * 0.4f, Path.Direction.CW);
        stamp(paint, square, tile, PathDashPathEffect.Style.TRANSLATE);
    }
}
