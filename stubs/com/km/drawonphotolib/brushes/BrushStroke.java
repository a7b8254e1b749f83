/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the base of every free-hand brush.
 */
package com.km.drawonphotolib.brushes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.view.MotionEvent;

import com.km.drawonphotolib.brushstyles.BrushType;

/**
 * One free-hand stroke: its settings and the path its touches trace. draw() paints the path with
 * a plain round-joined stroke Paint built from the settings, which each brush then changes in
 * {@link #style(Paint)} to get its look.
 * <p>
 * Values: size and hardness are 0..100 style numbers (the int getters round them); the effect
 * value set by setEffectValue is one field read by both getSoftness() and getDensity() (only the
 * spray brush's look uses it, as its density). getBrushType() returns the type the brush class
 * gives itself, or the value of the last setStyle() call. The shape is the stroke cap:
 * getShape() returns {@code Paint.Cap.ordinal()} of the cap set by setStrokeCap (ROUND by default).
 */
public abstract class BrushStroke {

    protected int color = 0xff000000;
    protected int alpha = 255;
    protected float size = 10f;
    protected float hardness = 50f;
    protected float effectValue = 50f;
    protected float brushAngle;
    protected Paint.Cap cap = Paint.Cap.ROUND;
    protected final Path path = new Path();
    private int brushType;
    private float lastX, lastY;

    protected BrushStroke(int brushType) {
        this.brushType = brushType;
    }

    /** Extends the path: DOWN starts it, MOVE adds a smoothed curve, UP ends it at the finger. */
    public void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                break;
        }
        lastX = x;
        lastY = y;
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(cap);
        style(paint);
        canvas.drawPath(path, paint);
    }

    /** Gives the paint this brush's look; the plain stroke (a pen) needs nothing. */
    protected void style(Paint paint) {
    }

    /**
     * One wavelength of a sine-shaped ribbon (length long, swinging amplitude either side,
     * thickness wide), for stamping with MORPH so the ribbon bends along the path.
     */
    protected static Path wave(float length, float amplitude, float thickness) {
        Path ribbon = new Path();
        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            float x = length * i / steps;
            float y = (float) (amplitude * Math.sin(2 * Math.PI * i / steps)) - thickness / 2;
            if (i == 0) {
                ribbon.moveTo(x, y);
            } else {
                ribbon.lineTo(x, y);
            }
        }
        for (int i = steps; i >= 0; i--) {
            ribbon.lineTo(length * i / steps,
                    (float) (amplitude * Math.sin(2 * Math.PI * i / steps)) + thickness / 2);
        }
        ribbon.close();
        return ribbon;
    }

    /** Fills copies of shape along the path, advance apart (the stamp brushes). */
    protected static void stamp(Paint paint, Path shape, float advance, PathDashPathEffect.Style style) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(new PathDashPathEffect(shape, advance, 0, style));
    }

    /** A dot of the given radius centred on the origin, for stamping. */
    protected static Path circle(float radius) {
        Path dot = new Path();
        dot.addCircle(0, 0, radius, Path.Direction.CW);
        return dot;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getSize() {
        return Math.round(size);
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public int getHardness() {
        return Math.round(hardness);
    }

    /** Softness for the soft brushes, density for the spray: one value. */
    public void setEffectValue(float value) {
        this.effectValue = value;
    }

    public int getSoftness() {
        return Math.round(effectValue);
    }

    public float getDensity() {
        return effectValue;
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.cap = cap;
    }

    public int getShape() {
        return cap.ordinal();
    }

    public void setStyle(int style) {
        this.brushType = style;
    }

    public int getBrushType() {
        return brushType;
    }

    public void setBrushAngle(float angle) {
        this.brushAngle = angle;
    }

    public float getBrushAngle() {
        return brushAngle;
    }

    /**
     * A new brush of the given BrushType; width and height are the drawing's size (mosaic and
     * mirror brushes need it). An unknown type gives a feather brush.
     */
    public static BrushStroke create(int type, Context context, int width, int height) {
        switch (type) {
            case BrushType.PEN: return new PenBrush();
            case BrushType.PENCIL: return new PencilBrush();
            case BrushType.HIGHLIGHT: return new HighlightBrush();
            case BrushType.GLOW: return new GlowBrush();
            case BrushType.SMUDGE: return new SmudgeBrush();
            case BrushType.CHALK: return new ChalkBrush();
            case BrushType.CRAYON: return new CrayonBrush();
            case BrushType.SKETCH: return new SketchBrush();
            case BrushType.SPRAY: return new SprayBrush();
            case BrushType.STIPPLE: return new StippleBrush();
            case BrushType.DOT: return new DotBrush();
            case BrushType.MOSAIC: return new MosaicBrush(width, height);
            case BrushType.MIRROR: return new MirrorBrush(width, height);
            case BrushType.PATTERN: return new PatternBrush(context);
            case BrushType.RAINBOW: return new RainbowBrush();
            case BrushType.WAVE: return new WaveBrush();
            case BrushType.WATER: return new WaterBrush();
            default: return new FeatherBrush();
        }
    }
}
