/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import com.km.drawonphotolib.brushstyles.BrushType;

/** A plain solid line. */
public class PenBrush extends BrushStroke {

    public PenBrush() {
        super(BrushType.PEN);
    }
}
