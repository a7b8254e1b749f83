package com.km.photoblendcollages.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photoblendcollages.effects.EffectBitmaps;
import com.km.photoblendcollages.listeners.LoadListener;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.SettingsPrefs;

import java.util.ArrayList;

/**
 * Shows a cut fitted to the view over a checker background, and lets a finger erase it or paint
 * the original photo back. Edits are kept as strokes in bitmap coordinates; the edited bitmap is
 * the current source (the cut, or the bitmap of the last effect) with all strokes replayed in
 * order, so undo, redo and a new source all rebuild it from scratch. Until effects begin, the
 * edited bitmap is also EditorState.baseBitmap, the picture every effect starts from; when they
 * begin, the strokes so far stay in it and leave the history.
 */
public class EraseView extends View {

    /** One finger stroke: a path and its width in bitmap pixels, erasing or restoring. */
    private static class Stroke {
        /**
         * Its points are in bitmap pixels, so the stroke replays the same at any zoom.
         */
        final Path path = new Path();
        final float size;
        final boolean restore;

        Stroke(float size, boolean restore) {
            this.size = size;
            this.restore = restore;
        }
    }

    private LoadListener loadListener;
    private boolean loaded;
    private Bitmap source, original, edited;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    private final ArrayList<Stroke> redoStack = new ArrayList<Stroke>();
    private Stroke current;
    /** Fit (bitmap to view, aspect kept, centred) followed by the user's pan and zoom. */
    private final Matrix viewMatrix = new Matrix();
    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private boolean zoom, effectMode, adderMode, magnify, effectsBegun;
    /**
     * In screen pixels; each stroke converts it to bitmap pixels when it starts.
     */
    private int brushSize = 50;
    private float touchX, touchY, bitmapX, bitmapY, lastDistance;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint checkerPaint = new Paint();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 2x2 tile with two light-grey and two white pixels. Scaled by 12, it tiles as 12 px
        // squares, and turning filtering off keeps their edges sharp.
        Bitmap checker = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        checker.eraseColor(Color.WHITE);
        checker.setPixel(0, 0, Color.LTGRAY);
        checker.setPixel(1, 1, Color.LTGRAY);
        BitmapShader shader = new BitmapShader(checker, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix cells = new Matrix();
        cells.setScale(12, 12);
        shader.setLocalMatrix(cells);
        checkerPaint.setShader(shader);
        checkerPaint.setFilterBitmap(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3);
        ringPaint.setColor(Color.DKGRAY);
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
        // The listener is told only once, at the first nonzero size. It must be set before the
        // view is laid out.
        if (!loaded && w > 0 && h > 0) {
            loaded = true;
            loadListener.onImagesLoaded();
        }
    }

    /**
     * Starts editing a copy of cut; original is the photo the adder paints back, or null.
     */
    public void setBitmaps(Bitmap cut, Bitmap original) {
        effectsBegun = false;
        // A new cut starts a new effect session, so the shared effect results are dropped along
        // with the history.
        EditorState.effectBitmap = null;
        EffectBitmaps.source = null;
        this.original = original;
        // Editing works on a copy, so cut itself is never drawn on.
        source = cut.copy(Bitmap.Config.ARGB_8888, false);
        strokes.clear();
        redoStack.clear();
        zoomMatrix.reset();
        rebuild();
    }

    /**
     * Makes b, an effect's result, the source; effects have begun. The strokes made since are
     * replayed on it, so erased parts stay erased.
     */
    public void setEffectBitmap(Bitmap b) {
        // Must run before source is set: the first time, beginEffects replaces source with
        // EditorState.baseBitmap.
        beginEffects();
        source = b;
        rebuild();
    }

    public void clearOriginal() {
        setOriginalBmp(null);
    }

    /**
     * Sets the photo that restoring paints back. Without one, new restore strokes are not made, and
     * effects begin with the picture as edited so far.
     */
    public void setOriginalBmp(Bitmap original) {
        this.original = original;
        if (source != null) {
            if (original == null) {
                // Effects then start from the picture as edited so far.
                beginEffects();
            }
            rebuild();
        }
    }

    /** The picture as edited so far, which EditorState.baseBitmap holds, becomes the source. */
    private void beginEffects() {
        if (!effectsBegun) {
            effectsBegun = true;
            // The strokes are already in baseBitmap, so they leave the history instead of being
            // replayed on it a second time.
            source = EditorState.baseBitmap;
            strokes.clear();
            redoStack.clear();
        }
    }

    /** Drops the stroke history; the edited bitmap as it is becomes the source. */
    public void clearDrawing() {
        if (edited != null) {
            // A copy, because rebuild recycles edited; sharing it would leave source recycled.
            source = edited.copy(Bitmap.Config.ARGB_8888, false);
        }
        strokes.clear();
        redoStack.clear();
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public void setEffectMode(boolean effectMode) {
        this.effectMode = effectMode;
    }

    public void setAdderMode(boolean adderMode) {
        this.adderMode = adderMode;
    }

    /** Brush diameter in screen pixels. */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    /** A copy of the edited bitmap, at the source's size. */
    public Bitmap getErasedBitmap() {
        // Needs a loaded cut: edited is null before setBitmaps and after release.
        return edited.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // A new stroke empties the redo stack, so redo only brings back strokes undone since
            // the last stroke drawn.
            redoStack.add(strokes.remove(strokes.size() - 1));
            rebuild();
        }
    }

    public void redo() {
        if (!redoStack.isEmpty()) {
            strokes.add(redoStack.remove(redoStack.size() - 1));
            rebuild();
        }
    }

    public void release() {
        if (edited != null) {
            // Only the edited bitmap is recycled; source and original are dropped without being
            // recycled. setBitmaps is needed before further use.
            edited.recycle();
            edited = null;
        }
        source = null;
        original = null;
        strokes.clear();
        redoStack.clear();
    }

    private void rebuild() {
        // source must be set. The previous edited bitmap is recycled only after its replacement
        // exists.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Stroke stroke : strokes) {
            drawStroke(canvas, stroke);
        }
        if (edited != null) {
            edited.recycle();
        }
        edited = result;
        if (!effectsBegun) {
            // An immutable copy, so strokes drawn live on edited don't reach the picture the
            // effects start from.
            EditorState.baseBitmap = result.copy(Bitmap.Config.ARGB_8888, false);
        }
        updateMatrix();
        invalidate();
    }

    /** Erase clears the pixels under the stroke; restore puts the original's pixels there. */
    private void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (stroke.restore) {
            // Without an original, restoring replays from the current source.
            Bitmap from = original != null ? original : source;
            BitmapShader shader = new BitmapShader(from, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix scale = new Matrix();
            // Stretches the source bitmap over the whole canvas, so an original of another size
            // lines up: a 2000 px wide original on a 1000 px wide cut is scaled by 0.5.
            scale.setScale(canvas.getWidth() / (float) from.getWidth(), canvas.getHeight() / (float) from.getHeight());
            shader.setLocalMatrix(scale);
            paint.setShader(shader);
            // SRC replaces the pixels, alpha included, with the original's.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            // CLEAR leaves fully transparent pixels. Both modes give the same pixels when
            // repeated, so redrawing a growing path is harmless.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        canvas.drawPath(stroke.path, paint);
    }

    private void updateMatrix() {
        // Fitting needs both the bitmap and a laid-out size.
        if (edited == null || getWidth() == 0) {
            return;
        }
        // Fits the whole bitmap and centres it: a 2000x1000 cut in a 1000x1000 view gets scale 0.5
        // and 250 px above and below.
        float scale = Math.min(getWidth() / (float) edited.getWidth(), getHeight() / (float) edited.getHeight());
        fitMatrix.setScale(scale, scale);
        fitMatrix.postTranslate((getWidth() - edited.getWidth() * scale) / 2f,
                (getHeight() - edited.getHeight() * scale) / 2f);
        viewMatrix.set(fitMatrix);
        // The user's pan and zoom apply after the fit, in screen coordinates.
        viewMatrix.postConcat(zoomMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In effect mode, touches are consumed and nothing is edited.
        if (edited == null || effectMode) {
            return true;
        }
        if (zoom) {
            zoomTouch(event);
            return true;
        }
        Matrix inverse = new Matrix();
        // Touch points are turned into bitmap pixels, where strokes are stored.
        viewMatrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        touchX = event.getX();
        touchY = event.getY();
        bitmapX = p[0];
        bitmapY = p[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // With no original to paint back, no stroke starts, so the moves and the up of
                // this touch are ignored too.
                if (adderMode && original == null) {
                    break;
                }
                // mapRadius turns the screen brush into bitmap pixels: at a fit scale of 0.5, 50
                // becomes 100.
                current = new Stroke(inverse.mapRadius(brushSize), adderMode);
                current.path.moveTo(p[0], p[1]);
                // so that a tap leaves a dot
                current.path.lineTo(p[0] + 0.01f, p[1]);
                // Read for each stroke, so a settings change applies from the next stroke.
                magnify = SettingsPrefs.isMagnifyAdvEditEnabled(getContext());
                // Drawn straight onto edited to show it at once; the stroke joins the history only
                // on ACTION_UP.
                drawStroke(new Canvas(edited), current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    drawStroke(new Canvas(edited), current);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    strokes.add(current);
                    redoStack.clear();
                    current = null;
                    // Rebuilding from the history makes the result exactly what undo and redo will
                    // replay.
                    rebuild();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current = null;
                    // Rebuilding throws away the part of the stroke already drawn live.
                    rebuild();
                }
                break;
        }
        invalidate();
        return true;
    }

    /** One finger pans the view, two fingers pinch-zoom it about their midpoint. */
    private void zoomTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                touchX = (event.getX(0) + event.getX(1)) / 2;
                touchY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays becomes the pan anchor, so lifting the other one doesn't
                // make the view jump.
                int kept = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(kept);
                touchY = event.getY(kept);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Only the first two pointers count. The view scales about their midpoint, then
                // follows the midpoint's movement.
                if (event.getPointerCount() > 1) {
                    x = (event.getX(0) + event.getX(1)) / 2;
                    y = (event.getY(0) + event.getY(1)) / 2;
                    float d = distance(event);
                    // Skips scaling when no spread was recorded, which avoids dividing by zero.
                    if (lastDistance > 0) {
                        zoomMatrix.postScale(d / lastDistance, d / lastDistance, x, y);
                    }
                    lastDistance = d;
                }
                zoomMatrix.postTranslate(x - touchX, y - touchY);
                touchX = x;
                touchY = y;
                updateMatrix();
                invalidate();
                break;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The checker shows through wherever erasing made pixels transparent.
        canvas.drawPaint(checkerPaint);
        if (edited == null) {
            return;
        }
        canvas.drawBitmap(edited, viewMatrix, bitmapPaint);
        // The magnifier shows only while a stroke is in progress, and only if the setting was on
        // when the stroke started.
        if (magnify && current != null) {
            drawMagnifier(canvas);
        }
    }

    /**
     * Draws the spot under the finger at twice the on-screen scale in a circle of a third of the
     * view's width, in the top-left corner, or the top-right one when the finger is under it.
     */
    private void drawMagnifier(Canvas canvas) {
        // A radius of a sixth of the width makes the circle a third as wide, 10 px from the edges.
        // E.g. at width 600 the circle sits at (110, 110) and moves to (490, 110) when the finger
        // is within 220 px of the top-left corner on both axes.
        float r = getWidth() / 6f;
        float cx = r + 10;
        float cy = r + 10;
        if (touchX < 2 * r + 20 && touchY < 2 * r + 20) {
            cx = getWidth() - r - 10;
        }
        float[] values = new float[9];
        viewMatrix.getValues(values);
        // MSCALE_X is the on-screen scale, since viewMatrix holds only scaling and translation.
        float s = 2 * values[Matrix.MSCALE_X];
        Matrix m = new Matrix();
        m.setScale(s, s);
        // Puts the bitmap point under the finger at the circle's centre.
        m.postTranslate(cx - bitmapX * s, cy - bitmapY * s);
        Path circle = new Path();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        canvas.drawPaint(checkerPaint);
        canvas.drawBitmap(edited, m, bitmapPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r, ringPaint);
        canvas.drawCircle(cx, cy, brushSize, ringPaint);
    }
}
