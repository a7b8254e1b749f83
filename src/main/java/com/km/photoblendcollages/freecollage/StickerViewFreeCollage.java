package com.km.photoblendcollages.freecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.BrushStroke;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.photoblendcollages.freecollage.model.CutItem;
import com.km.photoblendcollages.freecollage.model.FrameItem;
import com.km.photoblendcollages.freecollage.multitouch.CollageItem;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler;
import com.km.photoblendcollages.util.TransformableObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The free collage canvas: a texture filling the view, the items (CutItem / FrameItem) in list
 * order, then the free-hand strokes. Outside free-hand mode one finger drags the item under it,
 * two fingers scale and turn it, and a long press hands the item to the OnTapListener. In
 * free-hand mode a finger draws a stroke with a brush made from the template of setDrawingObject.
 */
public class StickerViewFreeCollage extends View implements TouchHandler.FreeCollageListener {

    /** Diagonal step, in px, between items placed without a rect. */
    private static final int PLACE_STEP = 40;

    public interface OnTapListener {
        void onObjectLongPress(Object item, TouchHandler.FreeCollageListener listener);
    }

    /** While true the view draws only the picture (no selection mark). */
    public boolean isExporting;

    // Items may be added and placed from a background thread while onDraw runs.
    private final List<Object> images = new CopyOnWriteArrayList<Object>();
    private final List<BrushStroke> strokes = new ArrayList<BrushStroke>();
    /**
     * Undone strokes, newest last; any new stroke clears it.
     */
    private final List<BrushStroke> redoStack = new ArrayList<BrushStroke>();
    private final TouchHandler touchHandler = new TouchHandler(this);
    private final GestureDetector gestureDetector;
    private final Paint texturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTapListener tapListener;
    private Bitmap texture;
    private Object picked;
    private BrushStroke currentStroke;
    private boolean freeHandMode;
    private int brushColor = Color.WHITE, brushType = BrushType.PEN, brushSize = 10, brushSoftness,
            brushAlpha = 255, brushHardness = 50;
    private float brushDensity;

    public StickerViewFreeCollage(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3);
        selectionPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // item is null when the press hits no item; the listener still receives it.
                Object item = itemAt(e.getX(), e.getY());
                if (tapListener != null) {
                    tapListener.onObjectLongPress(item, StickerViewFreeCollage.this);
                }
            }
        });
    }

    public void setOnTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void setDrawColor(int color) {
        brushColor = color;
    }

    public List<Object> getImages() {
        return images;
    }

    public boolean hasItems() {
        return !images.isEmpty();
    }

    /** Appends the item on top; no view calls, so it may run off the UI thread. */
    public void addItem(Object item) {
        images.add(item);
    }

    public void removeItem(Object item) {
        images.remove(item);
        // Drops the selection so onDraw never marks a removed item.
        if (picked == item) {
            picked = null;
        }
        invalidate();
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }

    /**
     * Places the last added item, unrotated: with a rect, scaled down (never up) to fit it and
     * centred in it; without one, scaled down to fit 2/3 of the view and centred, each further
     * item shifted 40 px right and down per item already on the canvas, wrapping so that it stays
     * inside the view. Safe off the UI thread (it ends with postInvalidate).
     */
    public void placeItem(Context context, RectF rect) {
        // Only the last item is placed, so this follows addItem; an empty list throws.
        TransformableObject item = (TransformableObject) images.get(images.size() - 1);
        int w = item.getWidth(), h = item.getHeight();
        float scale, cx, cy;
        if (rect != null) {
            // Min(1, ...) only shrinks: a 200 x 100 item keeps scale 1 in a 400 x 400 rect and
            // gets 0.5 in a 100 x 100 rect.
            scale = Math.min(1, Math.min(rect.width() / w, rect.height() / h));
            cx = rect.centerX();
            cy = rect.centerY();
        } else {
            // The view must be laid out first; a width or height of 0 gives scale 0.
            scale = Math.min(1, Math.min(getWidth() * 2f / 3 / w, getHeight() * 2f / 3 / h));
            // The new item is already in the list: the first gets shift 0, the second 40, the
            // third 80.
            float shift = PLACE_STEP * (images.size() - 1);
            cx = wrap(getWidth(), w * scale, shift);
            cy = wrap(getHeight(), h * scale, shift);
        }
        TransformableObject.TransformListener t = new TransformableObject.TransformListener();
        // Every scale argument gets the same value and the angle is 0, so the item is placed
        // unrotated.
        t.set(cx, cy, true, scale, false, scale, scale, true, 0);
        item.applyTransform(t);
        postInvalidate();
    }

    /**
     * The centre along one axis: the item's near edge starts centred in the free room
     * (room = view - item) and moves by shift, modulo the room.
     */
    private static float wrap(int viewSize, float itemSize, float shift) {
        float room = viewSize - itemSize;
        float start = room / 2 + shift;
        // View 1000, item 400: room 600; shift 0 gives centre 500, shift 400 gives (700 % 600) +
        // 200 = 300. With no room the near edge sits at 0.
        return (room > 0 ? start % room : 0) + itemSize / 2;
    }

    /**
     * Puts the last added item unscaled and unrotated with its top-left corner at location.
     * currentItem: the screen always passes true.
     */
    public void positionItem(Context context, boolean currentItem, int[] location) {
        ((TransformableObject) images.get(images.size() - 1)).applyResources(context.getResources(), location);
        // invalidate, unlike placeItem's postInvalidate, so this must run on the UI thread.
        invalidate();
    }

    /**
     * Takes the template brush's settings for the strokes drawn from now on; the template itself
     * is never drawn.
     */
    public void setDrawingObject(Object object) {
        // object has to be a BrushStroke, or this throws.
        BrushStroke template = (BrushStroke) object;
        brushColor = template.getColor();
        brushAlpha = template.getAlpha();
        brushSize = template.getSize();
        brushHardness = template.getHardness();
        brushDensity = template.getDensity();
        brushSoftness = template.getSoftness();
        brushType = template.getBrushType();
    }

    public void setFreeHandDrawMode(boolean enabled) {
        freeHandMode = enabled;
    }

    /** Moves the newest stroke to the redo stack. */
    public void undo() {
        if (!strokes.isEmpty()) {
            redoStack.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    /** Moves the stroke undone last back onto the canvas. */
    public void redo() {
        if (!redoStack.isEmpty()) {
            strokes.add(redoStack.remove(redoStack.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freeHandMode) {
            // Both see every event: the detector only watches for the long press, while the touch
            // handler moves, scales and turns.
            gestureDetector.onTouchEvent(event);
            return touchHandler.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new finger-down starts a fresh stroke; a stroke still open without ACTION_UP
                // is dropped.
                currentStroke = newStroke();
                currentStroke.handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE and UP may come with no open stroke, for example after a cancel or a switch
                // into free-hand mode mid-gesture.
                if (currentStroke != null) {
                    currentStroke.handleTouch(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    currentStroke.handleTouch(event);
                    strokes.add(currentStroke);
                    // A new stroke ends the redo history.
                    redoStack.clear();
                    currentStroke = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded, never added.
                currentStroke = null;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * A brush of the template's type with its settings; the spray takes the density as its
     * effect value, the others the softness.
     */
    private BrushStroke newStroke() {
        BrushStroke stroke = BrushStroke.create(brushType, getContext(), getWidth(), getHeight());
        stroke.setColor(brushColor);
        stroke.setAlpha(brushAlpha);
        stroke.setSize(brushSize);
        stroke.setHardness(brushHardness);
        stroke.setEffectValue(brushType == BrushType.SPRAY ? brushDensity : brushSoftness);
        return stroke;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texture != null) {
            // Stretched over the whole view; its aspect ratio is not kept.
            canvas.drawBitmap(texture, null, new Rect(0, 0, getWidth(), getHeight()), texturePaint);
        }
        // List order is draw order, last on top; the copy-on-write list iterates a snapshot, so
        // items added meanwhile show on the next frame.
        for (Object item : images) {
            ((TransformableObject) item).draw(canvas);
        }
        // Read once, so the check and the draw use the same item.
        Object mark = picked;
        if (!isExporting && (mark instanceof FrameItem
                || (mark instanceof CutItem && ((CutItem) mark).isSelectable()))) {
            drawSelection(canvas, (TransformableObject) mark);
        }
        // Strokes are drawn last, over every item and the selection.
        for (BrushStroke stroke : strokes) {
            stroke.draw(canvas);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
    }

    /** A thin rectangle around the item as it is drawn (moved, scaled, turned). */
    private void drawSelection(Canvas canvas, TransformableObject item) {
        // Half sizes at the drawn scale; the item keeps its angle in radians, Canvas wants
        // degrees.
        float halfW = item.getWidth() * item.getScaleX() / 2, halfH = item.getHeight() * item.getScaleY() / 2;
        canvas.save();
        canvas.translate(item.getCenterX(), item.getCenterY());
        canvas.rotate((float) Math.toDegrees(item.getAngle()));
        canvas.drawRect(-halfW, -halfH, halfW, halfH, selectionPaint);
        canvas.restore();
    }

    /** The topmost item (the last in the list) whose drawn rectangle holds the point, or null. */
    private Object itemAt(float x, float y) {
        // Walks from the end because the last item is drawn on top.
        for (int i = images.size() - 1; i >= 0; i--) {
            Object item = images.get(i);
            if (((TransformableObject) item).containsPoint(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public Object findItemAt(TouchHandler.PointerInfo pointerInfo) {
        return itemAt(pointerInfo.getX(), pointerInfo.getY());
    }

    /** Remembers the picked item (null when the touch ends) and brings it to the top. */
    @Override
    public void onItemChanged(Object item, TouchHandler.PointerInfo pointerInfo) {
        picked = item;
        // remove returns false for an item already gone, so a removed item is never added back;
        // otherwise moving it to the end draws it on top.
        if (item != null && images.remove(item)) {
            images.add(item);
        }
        invalidate();
    }

    /** Uniform scale, rotation allowed. */
    @Override
    public void reportTransform(Object item, CollageItem.TransformCallback t) {
        TransformableObject o = (TransformableObject) item;
        // The average of both scales is reported as the uniform scale: 1.0 and 0.5 give 0.75.
        t.onTransform(o.getCenterX(), o.getCenterY(), true, (o.getScaleX() + o.getScaleY()) / 2,
                false, o.getScaleX(), o.getScaleY(), true, o.getAngle());
    }

    @Override
    public boolean applyTransform(Object item, CollageItem.TransformCallback t, TouchHandler.PointerInfo pointerInfo) {
        // The item decides whether the transform is taken; the view redraws either way.
        boolean handled = ((TransformableObject) item).applyTransform(t);
        invalidate();
        return handled;
    }

    @Override
    public void notifyItemChanged(Object item, TouchHandler.PointerInfo pointerInfo) {
        invalidate();
    }
}
