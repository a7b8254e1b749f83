/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush values a panel opens with.
 */
package com.km.drawonphotolib.settings;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The values of the last picked brush, handed to the next brush panel. A colour of 0
 * (transparent, the default) means "not set": the panel then keeps the colour it was given.
 * The shape is a {@code Paint.Cap} ordinal (see BrushStroke.getShape()).
 */
public class BrushSettings {

    private int color = Color.TRANSPARENT;
    private int alpha = 255;
    private int size = 15;
    private int hardness = 50;
    private int shape = Paint.Cap.ROUND.ordinal();
    private int brushAngle;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getHardness() {
        return hardness;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getBrushAngle() {
        return brushAngle;
    }

    public void setBrushAngle(int brushAngle) {
        this.brushAngle = brushAngle;
    }
}
