/*
 * A custom view that layers collage items inside a square clip area, using a shape bitmap as a
 * cut-out mask, and adds freehand brush strokes on top. onSizeChanged builds the clip square and
 * the shape rectangle, and setShapeId loads the mask to fit that square. For these reasons
 * setShapeId has to run after layout and before the first draw. onTouchEvent sends touches to one
 * of three paths. Freehand mode records strokes. Shape mode drags and pinch-scales the mask
 * rectangle. Otherwise the TouchTracker selects and transforms items through the listener
 * callbacks below. undo and redo move strokes between the committed list and a redo list.
 */
package com.km.photoblendcollages.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.drawonphotolib.brushes.ChalkBrush;
import com.km.drawonphotolib.brushes.CrayonBrush;
import com.km.drawonphotolib.brushes.BrushStroke;
import com.km.drawonphotolib.brushes.FeatherBrush;
import com.km.drawonphotolib.brushes.GlowBrush;
import com.km.drawonphotolib.brushes.MirrorBrush;
import com.km.drawonphotolib.brushes.MosaicBrush;
import com.km.drawonphotolib.brushes.PenBrush;
import com.km.drawonphotolib.brushes.HighlightBrush;
import com.km.drawonphotolib.brushes.PencilBrush;
import com.km.drawonphotolib.brushes.SketchBrush;
import com.km.drawonphotolib.brushes.SmudgeBrush;
import com.km.drawonphotolib.brushes.SprayBrush;
import com.km.drawonphotolib.brushes.StippleBrush;
import com.km.drawonphotolib.brushes.WaterBrush;
import com.km.drawonphotolib.brushes.PatternBrush;
import com.km.drawonphotolib.brushes.RainbowBrush;
import com.km.drawonphotolib.brushes.DotBrush;
import com.km.drawonphotolib.brushes.WaveBrush;
import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.items.CollageItem;
import com.km.photoblendcollages.freecollage.items.FrameItem;
import com.km.photoblendcollages.stickers.StickerItem;
import com.km.photoblendcollages.util.TouchTracker;
import com.km.photoblendcollages.util.ShapeItem;
import com.km.photoblendcollages.util.TextureItem;
import com.km.photoblendcollages.util.ScaleGestureTracker;
import com.km.photoblendcollages.util.TransformableObject;

import java.util.ArrayList;
import java.util.List;

public class ShapeBlenderView extends View implements TouchTracker.TouchListener, ScaleGestureTracker.ScaleListener {

 /**
  * Receives every touch in shape mode and reports pinch changes back through onScale.
  */
 private ScaleGestureTracker scaleDetector;

 public Paint strokePaint;
 public Path strokePath;
 /**
  * Holds ShapeItem, TextureItem and StickerItem entries, and possibly frames or collage items.
  * onDraw paints them grouped by type, so list order only decides which of two items of the same
  * type is drawn on top.
  */
 public ArrayList<Object> images = new ArrayList<Object>();
 /**
  * The rectangle the mask bitmap is stretched into. Dragging and pinching move and resize it. Hit
  * tests use it to decide whether textures or shapes can be picked.
  */
 public RectF shapeRect;
 /**
  * The scale from the previous pinch event. applyScale compares against it to decide whether to
  * grow or shrink.
  */
 float lastScale = 1.0F;

 private float zoomScale = 1.0F;
 /**
  * Strokes removed by undo, with the most recent at the end. Committing a new stroke empties it.
  */
 private ArrayList<BrushStroke> redoStack;
 private boolean dragging = false;
 private int shapeId;
 private int lastTouchX;
 private int lastTouchY;
 private int dragDeltaX;
 private int dragDeltaY;
 /**
  * Touch x at or below this value (20 after layout) flips how the horizontal drag delta is
  * computed in handleDrag.
  */
 private int thresholdX;
 private int thresholdY;
 private TouchTracker touchHandler = new TouchTracker(this);

 private TapListener tapListener;
 Context context;

 /**
  * Shared by every instance. Bit value 2 and bit value 1 decide the flags that dispatchObjectInfo
  * passes with each item's transform.
  */
 public static int flags = 1;

 private TouchTracker.TouchPoint pointerInfo = new TouchTracker.TouchPoint();
 private Paint eraserPaint = new Paint();
 /**
  * Uses DST_OVER, so anything drawn with it lands behind pixels already on the canvas.
  * applyResources hands it to the current texture.
  */
 Paint maskPaint;
 /**
  * A square as wide as the view and centred vertically. Drawing is clipped to it, and shape moves
  * are bounded by it.
  */
 public Rect clipBounds;
 private Bitmap shapeBitmap,bottomBitmap,texture;

 private boolean shapeMode = true,freeHandMode;
 private int drawColor = Color.WHITE,brushSize = 10;
 private List<BrushStroke> strokes = new ArrayList<BrushStroke>();
 private BrushStroke currentStroke;


 public ShapeBlenderView(Context context)
 {
     this(context, null);
     this.context=context;
     initPaints();

 }

 /**
  * Chains to the three-argument constructor, which already runs initPaints. The extra call
  * rebuilds the paints, path and stroke lists again.
  */
 public ShapeBlenderView(Context context, AttributeSet attrs) {
     this(context, attrs, 0);
     this.context=context;
     initPaints();

 }

 public ShapeBlenderView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
     this.context=context;

     initPaints();
 }


 /**
  * Grows the mask rectangle by 5 pixels on every side when the pinch scale rose since the last
  * event, and shrinks it by 5 otherwise, so an unchanged scale also shrinks it. For example, scale
  * 1.2 after 1.0 turns an 880-pixel-wide rectangle into 890. Clearing dragging stops the next move
  * event from applying a stale drag delta.
  */
 private void applyScale(float scale) {
     this.dragging = false;
     zoomScale = scale;
     if (scale > lastScale) {
         shapeRect.inset(-5, -5);
         lastScale = scale;
     }
     else
     {
         shapeRect.inset(5, 5);
         lastScale = scale;
     }
 }

 /**
  * getAction is compared without masking, so multi-pointer down and up actions match none of these
  * cases and leave the drag state as it is.
  */
 private void handleDrag(MotionEvent event) {
     switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
             dragging = true;
             dragDeltaX = (int)event.getX();
             dragDeltaY = (int)event.getY();
             lastTouchX =  (int)event.getX();
             lastTouchY =  (int)event.getY();
             break;
         case MotionEvent.ACTION_UP:
             dragging = false;
             break;
         case MotionEvent.ACTION_MOVE:
             // The delta is the distance moved since the last move event, not since the down
             // event. Example: lastTouchX 100 and touch x 130 give 30. For touches with x at or
             // below thresholdX, the sign is flipped: lastTouchX 25 and x 15 give +10.
             if (dragging) {
 				/* x -axis */
                 if (thresholdX >= event.getX()) {
                     dragDeltaX = (int)(lastTouchX - event.getX());
                 } else {
                     dragDeltaX = (int)(event.getX() - lastTouchX);
                 }

                 // Only these four shapes track vertical movement. For the rest, dragDeltaY keeps
                 // its down-event value, which moveShape ignores.
                 if (shapeId == R.drawable.shape_creative
                         || shapeId == R.drawable.shape_diamond
                         || shapeId == R.drawable.shape_flower
                         || shapeId == R.drawable.shape_star)
                 {
                     if (thresholdY >=event.getY()) {
                         dragDeltaY = (int)(lastTouchY - event.getY());
                     } else {
                         dragDeltaY = (int)(event.getY()- lastTouchY);
                     }
                 }

                 moveShape();

                 // The last position is updated after the move so that the next delta counts only
                 // new movement.
                 lastTouchX = (int) event.getX();
                 lastTouchY = (int) event.getY();
             }
             break;
     }
 }

 private void initPaints() {

     // Scale changes come back to this view through onScale.
     scaleDetector = new ScaleGestureTracker(this); // reports back through onScale

     maskPaint = new Paint();
     maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

     strokePaint = new Paint();
     // Stroke width, color and style apply only to strokePath. The brush strokes get their own
     // size and color from setDrawingObject.
     strokePaint.setStrokeWidth(brushSize);
     strokePaint.setAntiAlias(true);
     strokePaint.setDither(true);
     strokePaint.setStyle(Paint.Style.STROKE);
     strokePaint.setStrokeJoin(Paint.Join.ROUND);
     strokePaint.setStrokeCap(Paint.Cap.ROUND);
     strokePaint.setColor(drawColor);

     strokePath = new Path();
     redoStack = new ArrayList<BrushStroke>();
     strokes.clear();

 }

 /**
  * Applies the drag delta, then undoes it if the result breaks the horizontal limits. The four
  * free-moving shapes must keep both left and right edges inside clipBounds, and their vertical
  * position is never limited. Other shapes move only sideways and must keep their left edge
  * between clipBounds.left + 10 and clipBounds.right - 60. Example: with clip 0..1080, left 1000
  * plus a delta of 30 gives 1030, past 1020, so the move is reverted.
  */
 private void moveShape() {

     if (shapeId == R.drawable.shape_creative
             || shapeId == R.drawable.shape_diamond
             || shapeId == R.drawable.shape_flower
             || shapeId == R.drawable.shape_star)
     {
         shapeRect.offset(dragDeltaX, dragDeltaY);
     } else {
         shapeRect.offset(dragDeltaX, 0);
     }

     if (shapeId == R.drawable.shape_creative
             || shapeId == R.drawable.shape_diamond
             || shapeId == R.drawable.shape_flower
             || shapeId == R.drawable.shape_star)
     {
         if (clipBounds.left > shapeRect.left
                 || clipBounds.right < shapeRect.right)
         {
             shapeRect.offset(-dragDeltaX, -dragDeltaY);
         }
     }
     else
     {

         if (clipBounds.left + 10 > shapeRect.left
                 || clipBounds.right - 60 < shapeRect.left) {
             shapeRect.offset(-dragDeltaX, 0); // undo a move that leaves the bounds
         }
     }
     invalidate();
 }

 public Bitmap getBottomBitmap() {
     return bottomBitmap;
 }

 /**
  * Renders the whole view, mask and strokes included, into a new bitmap of the view's size.
  * Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out.
  * ARGB_4444 stores 4 bits per channel, which coarsens colors.
  */
 public Bitmap getFinalBitmap() {
     Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(),
             Bitmap.Config.ARGB_4444);
     Canvas canvas = new Canvas(bitmap);
     this.draw(canvas);
     return bitmap;
 }

 public ArrayList<Object> getImages() {
     return images;
 }


 public Bitmap getTexture() {
     return texture;
 }

 public Bitmap getTopBitmap() {
     return texture;
 }




 /**
  * Draw order sets the layering. Shapes are drawn first. Then the mask is drawn with DST_OUT,
  * which clears the shapes wherever the mask is opaque. Textures, stickers, committed strokes, the
  * stroke in progress and the plain path follow on top. shapeBitmap must be set by setShapeId
  * before the first draw.
  */
 @Override
 protected void onDraw(Canvas canvas) {

     super.onDraw(canvas);
     if(clipBounds!=null)
         canvas.clipRect(clipBounds);

     int size = images.size();
     for(int i=0;i<size;i++) {
         if ((images.get(i) instanceof ShapeItem)) {
             ((ShapeItem) images.get(i)).draw((canvas));
         }
     }
     eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
     canvas.drawBitmap(shapeBitmap, null, shapeRect, eraserPaint);


     for(int i=0;i<size;i++) {
         if(images.get(i) instanceof TextureItem) {
             ((TextureItem) images.get(i)).draw(canvas);
         }
     }

     for(int i=0;i<size;i++) {
         if(images.get(i) instanceof StickerItem) {
             ((StickerItem) images.get(i)).draw(canvas);
         }
     }

     for (BrushStroke stroke : strokes) {
         stroke.draw(canvas);
     }
     if (currentStroke != null) {
         currentStroke.draw(canvas);
     }
     canvas.drawPath(strokePath, strokePaint);
 }
 @Override
 protected void onSizeChanged (int w,int h,int oldw,int oldh) {
     // Example: a 1080x1920 view gives a top of 960 - 540 = 420 and a bottom of 1500, so the
     // square is 1080 pixels wide and high. getWidth and getHeight already report the new size
     // here.
     clipBounds = new Rect(0, (ShapeBlenderView.this.getHeight() / 2)
             - (ShapeBlenderView.this.getWidth() / 2),
             ShapeBlenderView.this.getWidth(),
             (ShapeBlenderView.this.getHeight() / 2)
                     - (ShapeBlenderView.this.getWidth() / 2)
                     + (ShapeBlenderView.this.getWidth()));
     thresholdX = 20;
     thresholdY = 20;

     // The mask rectangle starts as a copy of the square moved right by its centerX. In the
     // example above it spans 540..1620, half outside the clip. setShapePosition can reposition
     // it.
     shapeRect = new RectF(clipBounds);
     shapeRect.offset(clipBounds.centerX(), 0);
     super.onSizeChanged(w,h,oldw,oldh);
 }
 @Override
 public boolean onTouchEvent(MotionEvent event) {
     boolean update = true;

     // Freehand mode takes priority over shape mode. Only when both are off does the TouchTracker
     // see the event and decide the return value.
     if (freeHandMode)
     {

         switch (event.getAction()) {
             // A new brush object is built per stroke from the settings saved by setDrawingObject.
             // Spray also gets the density value, and stipple, highlight, feather, dot and pattern
             // brushes get the softness value. Mosaic and mirror brushes are given the view size.
             // An unmatched type leaves currentStroke as it was.
             case MotionEvent.ACTION_DOWN:
                 if (brushType == BrushType.RAINBOW) {
                     currentStroke = new RainbowBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.WATER) { // water  drop style
                     currentStroke = new WaterBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.WAVE) { //water zigzag
                     currentStroke = new WaveBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.PEN) { //standard line pen
                     currentStroke = new PenBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.MOSAIC) { // mosaic tile drawing
                     currentStroke = new MosaicBrush(getWidth(),getHeight());
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.MIRROR) { // mirror drawing
                     currentStroke = new MirrorBrush(getWidth(),getHeight());
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.SPRAY){
                     currentStroke = new SprayBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushDensity);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.SMUDGE) {
                     currentStroke = new SmudgeBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.CHALK) { // chalk style
                     currentStroke = new ChalkBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.CRAYON) { // crayon  style
                     currentStroke = new CrayonBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.GLOW) {
                     currentStroke = new GlowBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.SKETCH) {
                     currentStroke = new SketchBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.PENCIL) {
                     currentStroke = new PencilBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.STIPPLE) {
                     currentStroke = new StippleBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushSoftness);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.HIGHLIGHT) { // highlighting style
                     currentStroke = new HighlightBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushSoftness);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.FEATHER) { // feather brush style
                     currentStroke = new FeatherBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushSoftness);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.DOT) { // dot brush style
                     currentStroke = new DotBrush();
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushSoftness);
                     currentStroke.handleTouch(event);
                 }
                 else if (brushType == BrushType.PATTERN) { // Pattern Stroke  style
                     currentStroke = new PatternBrush(context);
                     currentStroke.setColor(brushColor);
                     currentStroke.setSize(brushSize);
                     currentStroke.setEffectValue(brushSoftness);
                     currentStroke.setStrokeCap(Paint.Cap.ROUND);
                     currentStroke.handleTouch(event);
                 }
                 break;
             case MotionEvent.ACTION_UP:
                 // The stroke is committed before it receives the final up event. Then
                 // currentStroke is cleared so onDraw does not draw it twice. A new stroke ends
                 // what redo could bring back.
                 if (currentStroke != null) {
                     strokes.add(currentStroke);
                     redoStack.clear();
                     currentStroke.handleTouch(event);
                     currentStroke = null;
                 }
                 break;
             // Move events are ignored when no stroke was started, for example when the down event
             // had an unmatched brush type.
             case MotionEvent.ACTION_MOVE:
                 if (currentStroke != null) {
                     currentStroke.handleTouch(event);
                 }
                 break;
         }
         invalidate();
     }
     else if (shapeMode) {

         // Both the pinch tracker and the drag handler see every event. Returning true keeps the
         // move and up events coming to this view.
         scaleDetector.handleTouch(event);
         handleDrag(event); // tracks the drag and moves the shape

     } else {
         update = touchHandler.handleTouch(event);
     }
     return update;
 }

 public boolean getShapeMode() {
     return shapeMode;
 }

 /**
  * Ignores the item the tracker passed and picks one again with findObjectAtPoint. The listener
  * must be set through setOnTapListener before any tap.
  */
 @Override
 public void notifyTapped(Object item, TouchTracker.TouchPoint pointerInfo) {
     Object result = this.findObjectAtPoint(pointerInfo);
     tapListener.onTap(result, pointerInfo);
 }

 public void removeObject(Object item) {
     images.remove(item);
     invalidate();
 }
 /**
  * Chooses only by whether the point lies in shapeRect, not by item bounds. The first match in
  * list order wins. Inside the rectangle that is a sticker or texture, and outside it a sticker or
  * shape. The chosen item is moved to the end of the list, so it draws above others of its type.
  * Removing and re-adding during the loop is followed right away by a return, so the iteration
  * never continues on the changed list.
  */
 public Object findObjectAtPoint(TouchTracker.TouchPoint pointerInfo) {
     this.pointerInfo.set(pointerInfo);
     int x = (int) pointerInfo.getX();
     int y = (int) pointerInfo.getY();
     if (shapeRect.contains(x, y)) {
         for (Object candidate : images) {
             if (candidate instanceof StickerItem) {
                 images.remove(candidate);
                 images.add(candidate);
                 invalidate();
                 return candidate;
             } else if (candidate instanceof TextureItem) {
                 images.remove(candidate);
                 images.add(candidate);
                 invalidate();
                 return candidate;
             }
         }
     } else {
         for (Object candidate : images) {
             if (candidate instanceof StickerItem) {
                 images.remove(candidate);
                 images.add(candidate);
                 invalidate();
                 return candidate;
             } else if (candidate instanceof ShapeItem) {
                 images.remove(candidate);
                 images.add(candidate);
                 invalidate();
                 return candidate;
             }
         }
     }
     return null;
 }
 /**
  * Walks from the end of the list, so the item drawn last within its type is tested first.
  * Textures count only when the point is inside shapeRect and shapes only outside it. This matches
  * onDraw, where shapes are cleared under the mask and textures show there.
  */
 @Override
 public Object findTouchedObject(TouchTracker.TouchPoint pointerInfo) {
     float x = pointerInfo.getX();
     float y = pointerInfo.getY();
     for (int i = images.size() - 1; i >= 0; i--) {
         Object candidate = images.get(i);
         if(candidate instanceof FrameItem)
         {
             if (((FrameItem)candidate).containsPoint(x, y)) {
                 return candidate;
             }
         }
         else if(candidate instanceof StickerItem) {
             if (((StickerItem)candidate).containsPoint(x, y))
                 return candidate;
         }
         else if((candidate instanceof TextureItem) && (shapeRect.contains((int) x, (int) y))) {
             if (((TextureItem) candidate).containsPoint(x, y)) {
                 return candidate; // checks for touch inside texture item
             }
         }
         else if((candidate instanceof ShapeItem) && (!shapeRect.contains((int) x, (int) y))) {
             if (((ShapeItem) candidate).containsPoint(x, y)) {
                 return candidate;
             }
         }
     }
     return null;
 }


 /**
  * Moves the newest committed stroke onto the redo list. Does nothing when there are no strokes.
  */
 public void undo() {

     if (strokes.size() > 0) {
         BrushStroke lastStroke = strokes.remove(strokes.size() - 1);
         redoStack.add(lastStroke);
         invalidate();
     }
 }
 /**
  * Returns the most recently undone stroke to the committed list. Does nothing when the redo list
  * is empty.
  */
 public void redo() {

     if (redoStack.size() > 0) {
         BrushStroke lastStroke = redoStack.remove(redoStack.size() - 1);
         strokes.add(lastStroke);
         invalidate();
     }
 }

 public void setBrushSize(int brushSize) {
     this.brushSize = brushSize;
     strokePaint.setStrokeWidth(this.brushSize);
     invalidate();
 }

 public void setDrawColor(int drawColor) {
     this.drawColor = drawColor;
     strokePaint.setColor(this.drawColor);
     invalidate();
 }

 private int brushColor,brushType,brushSoftness;
 private float brushDensity;
 /**
  * The argument must be a non-null BrushStroke. It is used only as a template: its color, size,
  * density, softness and type are copied for the next stroke. currentStroke is then cleared, so
  * neither the template nor any stroke in progress is drawn or committed.
  */
 public void setDrawingObject(Object object)
 {
     {
         currentStroke=(BrushStroke)object;
         brushColor=currentStroke.getColor();
         brushSize=currentStroke.getSize();
         brushDensity=currentStroke.getDensity();
         brushSoftness=currentStroke.getSoftness();
         brushType=currentStroke.getBrushType();
         currentStroke=null;
     }
 }
 public void setFreeHandDrawMode(boolean enabled)
 {
     freeHandMode=enabled;
 }

 public void setOnTapListener(TapListener tapListener) {
     this.tapListener = tapListener;
 }

 /**
  * Recycles the previous mask, decodes the new resource and scales it to fit clipBounds.
  * clipBounds must already exist, so this has to run after onSizeChanged. The id also decides
  * whether the shape moves in both axes and responds to pinching.
  */
 public void setShapeId(int shapeId) {
     this.shapeId = shapeId;

     if (shapeBitmap != null) {
         shapeBitmap.recycle();
         shapeBitmap = null;
     }
     shapeBitmap = BitmapFactory.decodeResource(getResources(), shapeId);
     shapeBitmap = BitmapScaler.scaleBitmap(shapeBitmap, clipBounds.width(), clipBounds.height(), BitmapScaler.ScaleMode.FIT);
 }

 public void setShapeMode(boolean shapeMode) {
     this.shapeMode = shapeMode;
 }
 public void setShapeModeEnabled(boolean shapeMode) {
     this.shapeMode = shapeMode;
 }
 public interface TapListener {
     void onTap(Object object, TouchTracker.TouchPoint pointerInfo);
 }

 /**
  * Forwards the tracker's transform to the item's own applyTransform and redraws only if the item
  * accepted it. Frames and other types are not handled and return false.
  */
 @Override
 public boolean transformObject(Object item,TransformableObject.TransformListener transformInfo, TouchTracker.TouchPoint pointerInfo) {
     this.pointerInfo.set(pointerInfo);
     boolean handled = false;
     if (item instanceof TextureItem) {
         handled = ((TextureItem) item).applyTransform(transformInfo);
     } else if (item instanceof ShapeItem) {
         handled = ((ShapeItem) item).applyTransform(transformInfo);
     } else if (item instanceof StickerItem) {
         handled = ((StickerItem) item).applyTransform(transformInfo);
     }
     if (handled) {
         invalidate();
     }
     return handled;
 }

 /**
  * Reports an item's centre, scales and angle to the tracker. The averaged scale is the mean of x
  * and y scale, for example 1.2 and 0.8 give 1.0. With flags at its default of 1, the flags passed
  * are true, false and true in order. Any item outside the four named types must implement
  * TransformableObject, or the cast fails.
  */
 @Override
 public void dispatchObjectInfo(Object item, TransformableObject.TransformListener transformInfo)
 {
     if (item instanceof FrameItem)
     {
         FrameItem frameItem = (FrameItem)item;
         transformInfo.set(frameItem.getCenterX(),
                 frameItem.getCenterY(), (flags & 2) == 0,
                 (frameItem.getScaleX() + frameItem.getScaleY()) / 2.0F,
                 (flags & 2) != 0, frameItem.getScaleX(),
                 frameItem.getScaleY(), (flags & 1) != 0, frameItem.getAngle());
     }
     else if (item instanceof TextureItem) {
         TextureItem userImageItem = (TextureItem)item;
         transformInfo.set(userImageItem.getCenterX(),
                 userImageItem.getCenterY(), (flags & 2) == 0,
                 (userImageItem.getScaleX() + userImageItem.getScaleY()) / 2.0F,
                 (flags & 2) != 0, userImageItem.getScaleX(),
                 userImageItem.getScaleY(), (flags & 1) != 0, userImageItem.getAngle());

     }
     else if (item instanceof ShapeItem)
     {
         ShapeItem userImageItem = (ShapeItem)item;
         transformInfo.set(userImageItem.getCenterX(),
                 userImageItem.getCenterY(), (flags & 2) == 0,
                 (userImageItem.getScaleX() + userImageItem.getScaleY()) / 2.0F,
                 (flags & 2) != 0, userImageItem.getScaleX(),
                 userImageItem.getScaleY(), (flags & 1) != 0, userImageItem.getAngle());
     }
     else if (item instanceof StickerItem)
     {
         StickerItem stickerItem = (StickerItem)item;
         transformInfo.set(stickerItem.getCenterX(),
                 stickerItem.getCenterY(), (flags & 2) == 0,
                 (stickerItem.getScaleX() + stickerItem.getScaleY()) / 2.0F,
                 (flags & 2) != 0, stickerItem.getScaleX(),
                 stickerItem.getScaleY(), (flags & 1) != 0, stickerItem.getAngle());
     }
     else
     {
         TransformableObject obj = (TransformableObject) item;
         transformInfo.set(obj.getCenterX(),
                 obj.getCenterY(), (flags & 2) == 0,
                 (obj.getScaleX() + obj.getScaleY()) / 2.0F,
                 (flags & 2) != 0, obj.getScaleX(),
                 obj.getScaleY(), (flags & 1) != 0, obj.getAngle());
     }
 }

 @Override
 public void onObjectDragged(Object item, TouchTracker.TouchPoint pointerInfo) {

     this.pointerInfo.set(pointerInfo);
     // A dragged sticker moves to the end of the list, so it draws above other stickers and is
     // hit-tested first.
     if (item != null && item instanceof StickerItem) {
         images.remove(item);
         images.add(item);
     }
     invalidate();
 }

 /**
  * Pinching resizes the mask only for the four shapes that can also move vertically. Other shapes
  * keep their size.
  */
 @Override
 public void onScale(ScaleGestureTracker tracker) {
     if (shapeId == R.drawable.shape_creative
             || shapeId == R.drawable.shape_diamond
             || shapeId == R.drawable.shape_flower
             || shapeId == R.drawable.shape_star)
     {
         applyScale(tracker.getScale());
         invalidate();
     }
 }

 /**
  * Looks up the context's resources and applies them to one item in the list.
  */
 public void applyResources(Context context,boolean currentFrame,int []resources)
 {
     Resources res=context.getResources();
     int size=images.size();
     // When currentFrame is false, the search stops at the first selected texture or at a texture
     // that is the last list entry. The resources then go to the item before it, or to the first
     // item when the match is at index 0. If neither is found, nothing is applied.
     if(!currentFrame)
     {
         for(int i=0;i<images.size();i++)
         {
             Object item=images.get(i);
             if(item instanceof TextureItem)
             {
                 if(((TextureItem) item).isSelected()||(images.size()==(i+1)))
                 {
                     ((TransformableObject) images.get(i==0?i:(i-1))).applyResources(res,resources);
                     break;
                 }

             }

         }
     }
     else
     {
         // With currentFrame true, the resources go to the last item in the list, which must not
         // be empty. A texture there also receives the DST_OVER mask paint.
         if (images.get(size-1) instanceof TextureItem) {
             ((TextureItem) images.get(size - 1)).applyResources(res, resources);
             ((TextureItem) images.get(size - 1)).setMaskPaint(maskPaint);
         } else if (images.get(size - 1) instanceof ShapeItem) {
             ((ShapeItem) images.get(size - 1)).applyResources(res, resources);
         } else if (images.get(size - 1) instanceof StickerItem) {
             ((StickerItem) images.get(size - 1)).applyResources(res, resources);
         } else if (images.get(size - 1) instanceof CollageItem) {
             ((CollageItem) images.get(size - 1)).applyResources(res, resources);
         }
     }

 }
 /**
  * The four free-moving shapes get a rectangle inset 100 pixels from each side of the clip.
  * Example: a clip of 0..1080 gives 100..980, and defaultX 200 shifts it to 300..1180. Other
  * shapes take the full clip square shifted by defaultX. clipBounds must already exist.
  */
 public void setShapePosition(int defaultX) {
     if (shapeId == R.drawable.shape_creative
             || shapeId == R.drawable.shape_diamond
             || shapeId == R.drawable.shape_flower
             || shapeId == R.drawable.shape_star)
     {
         shapeRect = new RectF(clipBounds.left + 100, clipBounds.top + 100,
                 clipBounds.right - 100, clipBounds.bottom - 100);
         shapeRect.offset(defaultX, 0);
     }
     else {
         shapeRect = new RectF(clipBounds);
         shapeRect.offset(defaultX, 0);
     }
 }
 /**
  * Appends without calling invalidate, so the item appears at the next redraw. Its position among
  * items of the same type sets its layering.
  */
 public void addObject(Object item) {
     images.add(item);
 }
}
