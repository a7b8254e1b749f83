package com.km.photoblendcollages.helpview;

/**
 * One point of the help demo's selection, in the model image's coordinates. The width and
 * height are stored but never read.
 */
public class ShapePoint {

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ShapePoint(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returned as float for drawing; the stored values are whole pixels.
     */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
