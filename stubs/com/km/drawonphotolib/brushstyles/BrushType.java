/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush type constants.
 */
package com.km.drawonphotolib.brushstyles;

/**
 * One constant per brush; BrushStroke.getBrushType() returns one of them. DEFAULT_STYLE is the
 * feather brush, so a brush given setStyle(DEFAULT_STYLE) is drawn as a feather stroke.
 */
public final class BrushType {

    public static final int RAINBOW = 1;
    public static final int WATER = 2;
    public static final int WAVE = 3;
    public static final int PEN = 4;
    public static final int MOSAIC = 5;
    public static final int MIRROR = 6;
    public static final int SPRAY = 7;
    public static final int SMUDGE = 8;
    public static final int CHALK = 9;
    public static final int CRAYON = 10;
    public static final int GLOW = 11;
    public static final int SKETCH = 12;
    public static final int PENCIL = 13;
    public static final int STIPPLE = 14;
    public static final int HIGHLIGHT = 15;
    public static final int FEATHER = 16;
    public static final int DOT = 17;
    public static final int PATTERN = 18;
    public static final int DEFAULT_STYLE = FEATHER;

    private BrushType() {
    }
}
