/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush panel's callback (BrushController).
 */
package com.km.drawonphotolib.brushstyles;

/** Receives the BrushStroke picked in a BrushController panel. */
public interface BrushStyleListener {
    void onObjectSelected(Object o);
}
