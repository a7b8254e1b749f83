/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush panel's callback (ColorPickerDialog).
 */
package com.km.drawonphotolib.brushstyles;

/** Receives the BrushStroke picked in a ColorPickerDialog panel. */
public interface DrawingObjectListener {
    void onDrawingObjectSelected(Object o);
}
