/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

/** A plain solid line. */
public class PenBrush extends BrushStroke {

    public PenBrush() {
        super(com.km.drawonphotolib.brushstyles.BrushType.PEN);
    }
}
