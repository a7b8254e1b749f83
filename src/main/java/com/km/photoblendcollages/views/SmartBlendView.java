/*
 * Shows two stacked bitmaps in a square centred in the view, with the upper one faded by an alpha
 * value, and lets the user outline a region on them. The outline is either traced as a free-form
 * stroke or made from a heart, star, circle or square shape that can be moved and resized. In draw
 * mode, touches build edgePath through startStroke, extendStroke and finishStroke, while shape
 * modes rebuild edgePath from cropRect on every draw. finishCut then closes the outline, measures
 * its bounds and hands the rect, path and sampled points to the CutListener. While a free-form
 * stroke is drawn with magnifying enabled, a circular zoom of the top bitmap follows the finger.
 * Outside draw mode, a TouchHandler moves, scales and rotates the collage, sticker and frame items
 * in images through the FreeCollageListener callbacks, and onSizeChanged must run before any touch
 * since it creates clippingRect.
 */
package com.km.photoblendcollages.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.multitouch.CollageItem;
import com.km.photoblendcollages.freecollage.multitouch.CollageItem.TransformCallback;
import com.km.photoblendcollages.freecollage.multitouch.FrameItem;
import com.km.photoblendcollages.freecollage.multitouch.StickerItem;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.FreeCollageListener;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.PointerInfo;
import com.km.photoblendcollages.screens.CutActivity;
import com.km.photoblendcollages.screens.CutActivity.CutMode;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class SmartBlendView extends View implements FreeCollageListener {


    /**
     * Drag phase for shape handles: Move when the touch started inside cropRect, Grow when it
     * started on an edge, None after the finger lifts.
     */
    public enum DragState {
        None, Move, Grow
    }
    /**
     * Set by drawPreview from the magnifier's position; when the finger enters the magnifier, true
     * sends it to the top-right corner and false to the bottom-right corner.
     */
    private boolean topHalf = true;
    /**
     * End of the last free-form stroke, taken from the last point extendStroke kept before the
     * finger lifted.
     */
    PointF strokeEnd = new PointF();
    PointF strokeStart = new PointF();
    private Paint edgePaint = new Paint();
    private boolean drawMode;
    private CutMode cutMode;
    /**
     * In shape modes, the bounds the shape is built in and dragged by; after finishCut it holds
     * the bounds of the closed outline.
     */
    private RectF cropRect = new RectF();
    private Bitmap overlayBitmap, frameBitmap;

    /**
     * edgePath is the outline in view coordinates; previewPath is the same stroke in scaled bitmap
     * coordinates and is used only by drawPreview.
     */
    private Path edgePath, previewPath;
    public RectF imageBounds = new RectF();
    private boolean useEdgeImage;
    private CutListener cutListener;
    // bit 2: scale x and y separately, bit 1: allow rotation
    private int flags = 1;
    private int touchX,touchY;

    public void setOnActionListener(CutListener cutListener) {
        this.cutListener = cutListener;
    }

    private Rect maskRect;
    private boolean drawing;

    /**
     * 30 dp converted to pixels and truncated, so at density 3 this is 90 px; it sets the outline
     * stroke width and EditorState.penSize.
     */
    public float strokeWidth = (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());

    /**
     * highlightColor is the default drawColor, a yellow at 153 of 255 alpha, about 60 percent
     * opaque.
     */
    public final int highlightColor  = Color.argb(153, 255, 255, 0);
    public final int validColor      = Color.argb(178, 0, 200, 0);
    public final int invalidColor    = Color.argb(178, 200, 0, 0);

    private boolean textured;
    private BitmapDrawable backgroundDrawable;

    private Context context;
    private Bitmap glassBitmap;
    private float scaledTouchY;
    private float scaledTouchX;
    private Paint fillPaint;
    private Paint xferPaint;
    private boolean aspectLocked;
    private float aspectRatio;
    private Canvas maskCanvas;

    /**
     * All four are zero, so the star fills the smaller side of cropRect.
     */
    private  int padLeft=0,padRight=0,padTop=0,padBottom=0;


    private Bitmap  bottomBitmap,topBitmap;
    private int screenWidth;
    private Bitmap previewBitmap;
    /**
     * Outline points in view coordinates, at most one per 4 px step, handed to onCut.
     */
    private List <Point> points = new ArrayList<Point>();
    /**
     * Magnifier square on screen, two thirds of the screen width; maskRect is the same square at
     * the origin and matches previewBitmap.
     */
    private Rect previewRect;
    private int drawColor=0;
    private Bitmap edgeImg;
    private Rect sourceRect;
    private boolean cutEnabledFlag=true;
    /**
     * Alpha of topBitmap over bottomBitmap, passed to Paint.setAlpha, so 0 hides it and 255 shows
     * it fully; the default of 100 is about 39 percent.
     */
    private int alphaValue=100;
    /**
     * Square as wide as the view, centred vertically, where both bitmaps are drawn and strokes are
     * accepted; onSizeChanged sets it.
     */
    public Rect clippingRect;
    private float lastX,lastY;
    /**
     * hitTestHandle result saved at finger down and reused by every move until the finger lifts.
     */
    private int hitZone;
    private float lastTouchX;
    private float lastTouchY;

    private DragState dragState;


    public SmartBlendView(Context context) {
        this(context, null);
        setBackgroundColor(Color.BLACK);
        this.context=context;

        init();
    }

    public SmartBlendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        this.context=context;
        init();
    }

    public SmartBlendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        init();
    }

    public boolean isDrawMode() {
        return drawMode;
    }

    public Bitmap getBottomBitmap() {
        return bottomBitmap;
    }

    public Rect getClippingRect() {
        return clippingRect;
    }

    public CutMode getCutMode() {
        return cutMode;
    }

    public int getDrawColor() {
        return drawColor;
    }

    public Path getEdgePath() {
        return edgePath;
    }

    /**
     * Renders the whole view into a new bitmap of the view's size, including the outline, the
     * magnifier while it shows and the touch guides. ARGB_4444 keeps 4 bits per channel;
     * getTextureBitmap does the same at ARGB_8888.
     */
    public Bitmap getFinalBitmap() {
        Bitmap template = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(template);
        draw(canvas);

        return  template;
    }
    /**
     * Collage, sticker and frame items; within each kind, later entries draw on top and findItemAt
     * finds them first.
     */
    private ArrayList<Object> images=new ArrayList<Object>();
    /**
     * When true, onDraw calls drawHandles after all items, outside the image clip.
     */
    private boolean showGuides = true;
    public ArrayList<Object> getImages() {
        return images;
    }

    public Bitmap getTextureBitmap() {
        Bitmap template = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(template);
        draw(canvas);

        return  template;
    }

    public Bitmap getTopBitmap() {
        return topBitmap;
    }

    /**
     * Fits topBitmap into the view, first by width and then by height if that would overflow.
     * For a 1080x1920 view and a 1000x500 bitmap, the ratio is 2, the height 540 and the top 690.
     * This also overwrites the public imageBounds, which holds the margin on each side of the
     * fitted image.
     */
    public Bitmap getViewSizeImage() {
        Bitmap template = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas=new Canvas(template);
        if (topBitmap != null) {
            float aspect = (topBitmap.getWidth() * 1.0f) / topBitmap.getHeight();
            float fittedHeight = (getWidth() / aspect);
            float  fittedWidth;
            fittedWidth=getWidth();
            imageBounds.top = (getHeight() - fittedHeight) / 2.0f;
            imageBounds.bottom =(getHeight() - fittedHeight) / 2.0f;
            imageBounds.left = 0;
            imageBounds.right = 0;
            if (fittedHeight > getHeight()) {
                fittedHeight = getHeight();
                fittedWidth = getHeight() * aspect;
                imageBounds.left =(getWidth() - fittedWidth) / 2.0f;
                imageBounds.right = (getWidth() - fittedWidth) / 2.0f;
                imageBounds.top =  0;
                imageBounds.bottom = 0;

            }
            // Covers the fitted image; in the example it spans 0,690 to 1080,1230, and drawBitmap
            // scales the whole bitmap into it.
            Rect rect=new Rect((int)imageBounds.left,(int)imageBounds.top,(int)(fittedWidth+imageBounds.left),(int)(fittedHeight+imageBounds.top));
            canvas.clipRect(rect);
            canvas.drawBitmap(topBitmap, null,rect, null);
        }
        return  template;
    }

    /**
     * Rebuilds edgePath from cropRect for the shape modes and leaves a free-form outline as
     * traced. onDraw calls it every frame, so moving or resizing cropRect reshapes the cut at
     * once. Strokes traced in a shape mode are wiped on the next draw.
     */
    private void buildCutPath() {
        if (cutMode != CutMode.FREE_FORM)
            edgePath.reset();

        Rect shapeRect =new Rect((int) cropRect.left,(int) cropRect.top,(int) cropRect.right,(int) cropRect.bottom);
        if (cutMode == CutActivity.CutMode.HEART) {


            int left=shapeRect.left;
            int top=shapeRect.top;
            int width = shapeRect.width();
            int height =shapeRect.height();

            // the heart is designed on a 130 x 120 grid
            float px1 = width / 130.0f;
            float py1 = height / 120.0f;

            // Starts at the dip between the lobes, 65 of 130 across and 20 of 120 down, curves
            // round the left lobe to the bottom tip and comes back up the right lobe. For a 300 x
            // 300 rect, a grid unit is about 2.31 px across and 2.5 px down.
            edgePath.moveTo(left+px1*65, top+py1*20);

            edgePath.cubicTo(shapeRect.left+px1*65, shapeRect.top+py1*17, shapeRect.left+px1*60, shapeRect.top+py1*5, shapeRect.left+px1*45, shapeRect.top+py1*5);
            edgePath.cubicTo(shapeRect.left+px1*0, shapeRect.top+py1*5, shapeRect.left+px1*0, shapeRect.top+py1*42.5f, shapeRect.left+px1*0, shapeRect.top+py1*42.5f);
            edgePath.cubicTo(shapeRect.left+px1*0, shapeRect.top+py1*80, shapeRect.left+px1*20, shapeRect.top+py1*102, shapeRect.left+px1*65, shapeRect.top+py1*120);
            edgePath.cubicTo(shapeRect.left+px1*110, shapeRect.top+py1*102, shapeRect.left+px1*130, shapeRect.top+py1*80, shapeRect.left+px1*130, shapeRect.top+py1*42.5f);
            edgePath.cubicTo(shapeRect.left+px1*130, shapeRect.top+py1*42.5f, shapeRect.left+px1*130, shapeRect.top+py1*5, shapeRect.left+px1*90, shapeRect.top+py1*5);
            edgePath.cubicTo(shapeRect.left+px1*75, shapeRect.top+py1*5, shapeRect.left+px1*65, shapeRect.top+py1*17, shapeRect.left+px1*65, shapeRect.top+py1*20);

            edgePath.close();
        }

        else if(cutMode==CutMode.STAR){
            int rectWidth = shapeRect.width();
            int rectHeight=shapeRect.height();
            // Taking the smaller side makes the star fit cropRect both ways.
            int starSize=Math.min(rectWidth-padLeft-padRight,rectHeight-padTop-padBottom);
            // For a 300 px star, outerLength is about 315.4, halfBase 97.5, side 120.5, A 37.2 and
            // B 114.6. The side tips therefore lie 151.8 px either side of the centre and 114.6 px
            // below the top.
            double outerLength = starSize / Math.cos(Math.toRadians(18));
            double starHeight = starSize;
            double halfBase = Math.tan(Math.toRadians(18)) * starHeight;
            double side = outerLength / (2 + Math.cos(Math.toRadians(72)) + Math.cos(Math.toRadians(72)));
            double A = Math.cos(Math.toRadians(72)) * side;
            double B = side * Math.sin(Math.toRadians(72));
            int left=shapeRect.left;
            int centerX =rectWidth/2+left;
            int top =shapeRect.top;
            // Traces the star as one pentagram: top tip to bottom-right tip, across to the left
            // tip, straight over to the right tip, down to the bottom-left tip and back to the
            // top.
            edgePath.moveTo(centerX,top);
            edgePath.lineTo((int)(centerX+halfBase),(int)(top+starHeight));
            edgePath.lineTo((int)(centerX-A-B),(int)(top+B));
            edgePath.lineTo((int)(A+centerX+B),(int)(B+top));
            edgePath.lineTo((int)(centerX-halfBase),(int)(starHeight+top));
            edgePath.lineTo(centerX,top);
            edgePath.close();
       }
        else if(cutMode==CutMode.CIRCLE){
            float w= shapeRect.width();
            float h= shapeRect.height();
            // The radius comes from the width only; setCutMode locks the aspect for the circle and
            // starts it at 300 x 300, so width and height stay equal.
            edgePath.addCircle(w/2+shapeRect.left, h/2+shapeRect.top, w/2, Path.Direction.CW);
        }
        else if (cutMode==CutMode.SQUARE){
            edgePath.addRect(new RectF(shapeRect), Path.Direction.CW);

        }

        else if (cutMode==CutMode.FREE_FORM){

        }


    }

    /**
     * When the selection has several pointers, draws a green circle of radius pressure times 40
     * around each of the first two and joins them with a line. The selection is set by
     * onItemChanged and applyTransform.
     */
    private void drawHandles(Canvas canvas) {
        if (selection.isMultiTouch()) {
            guidePaint.setColor(Color.GREEN);
            guidePaint.setStrokeWidth(1);
            guidePaint.setStyle(Paint.Style.STROKE);
            guidePaint.setAntiAlias(true);
            float arr_x[] = selection.getXs();
            float arr_y[] = selection.getYs();
            float radius[] = selection.getPressures();
            int finger_count = Math.min(selection.getPointerCount(), 2);
            int pos = 0;
            for (int i = 0; i < finger_count; i++) {
                canvas.drawCircle(arr_x[pos], arr_y[pos], radius[pos] * 20 * 2, guidePaint);
                pos++;
            }
            if (finger_count == 2) {
                guidePaint.setStrokeWidth(2);
                canvas.drawLine(arr_x[0], arr_y[0], arr_x[1], arr_y[1], guidePaint);
            }
        }

    }

    /**
     * Adds the touch to the outline only once it has moved at least 4 px along x or y from the
     * last kept point, which thins out the stored points. From (100,100), (102,103) is dropped and
     * (104,101) is kept. If no path exists, one is started, so a move without a down still works.
     */
    private void extendStroke(float x,float y) {
        if (edgePath.isEmpty()) {
            startStroke(x, y);
        } else {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4 || dy >= 4) {
                edgePath.lineTo(x, y);
                lastX = x;
                lastY = y;

                points.add(new Point((int)x,(int)y));
            }
        }
    }

    /**
     * Begins an outline only when none exists. Otherwise the touch is joined to the current
     * outline, so lifting and touching again continues the same outline until clearCut or
     * setCutMode resets it. The two stroke methods call each other only for opposite path states,
     * so they cannot loop.
     */
    private void startStroke(float x, float y) {
        if (!edgePath.isEmpty()) {
            extendStroke(x, y);
        } else {
            points.clear();
            points.add(new Point((int)x,(int)y));
            edgePath.reset();
            edgePath.moveTo(x, y);
            lastX = x;
            lastY = y;
            // strokeStart holds the first point of the outline; finishCut closes the path back
            // to it.
            strokeStart.x=lastX;
            strokeStart.y=lastY;
            previewPath.reset();
        }
    }

    /**
     * Joins the lift point to the outline without adding it to points, and turns the magnifier
     * off.
     */
    private void finishStroke(float x, float y) {
        drawing = false;
        strokeEnd.x=lastX;
        strokeEnd.y=lastY;
        edgePath.lineTo(x,y);
    }

    /**
     * Maps the last touch from view pixels to bottomBitmap pixels. A 2160 px bitmap in a 1080 px
     * square gives touchScale 2, so a touch at (540, 920) with the square's top at 420 becomes
     * (1080, 1000).
     */
    private void getExactTouchPoint() {

        touchScale=(float)bottomBitmap.getWidth()/clippingRect.width();
        scaledTouchX = touchX-clippingRect.left;
        scaledTouchY =  touchY-clippingRect.top;
        scaledTouchX*=touchScale;
        scaledTouchY*=touchScale;
    }

    // Result bits: 1 alone means nothing hit. Edge hits add 2 left, 4 right, 8 top and 16 bottom
    // to it. 32 alone means inside the rect.
    public int hitTestHandle(float touchX, float touchY) {
        // An edge counts within 20 px of its line, but only along the rect's span widened by 20
        // px, so a corner sets two bits. For rect (100,300,400,600): (105,450) gives 3, (105,305)
        // gives 11, (250,450) gives 32 and (700,450) gives 1.
        final RectF r = cropRect;
        boolean hEdge = touchY >= r.top - 20 && touchY < r.bottom + 20;
        boolean vEdge = touchX >= r.left - 20 && touchX < r.right + 20;
        int result = 1;
        if (Math.abs(r.left - touchX) < 20 && hEdge)
            result |= 2;
        if (Math.abs(r.right - touchX) < 20 && hEdge)
            result |= 4;
        if (Math.abs(r.top - touchY) < 20 && vEdge)
            result |= 8;
        if (Math.abs(r.bottom - touchY) < 20 && vEdge)
            result |= 16;
        if (result == 1 && r.contains((int) touchX, (int) touchY))
            result = 32;
        return result;
    }

    /**
     * Searches images from the end in two passes, stickers and frames first and then collage
     * items. An overlay therefore wins over a photo beneath it whatever their list order. Returns
     * null when nothing contains the point.
     */
    @Override
    public Object findItemAt(PointerInfo l) {
        float xpos = l.getX();
        float ypos = l.getY();
        Object p = null;
        int limit = images.size();
        for (int pos = limit - 1; pos >= 0; pos--) {
            p = images.get(pos);
            if (p instanceof StickerItem) {
                if (((StickerItem) p).contains(xpos, ypos))
                    return p;
            } else if (p instanceof FrameItem) {
                if (((FrameItem) p).contains(xpos, ypos))
                    return p;
            }
        }

        for (int pos = limit - 1; pos >= 0; pos--) {

            p = images.get(pos);
            if (p instanceof CollageItem) {

                if (((CollageItem) p).contains(xpos, ypos))
                    return p;
            }
        }
        return null;
    }


    /**
     * Sets up the paints, the magnifier buffers and the free-form defaults; the magnifier bitmap
     * is sized once here from the screen width.
     */
    @SuppressLint("NewApi")
    void init() {


        fillPaint=new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.BLACK);

        EditorState.penSize=(int)strokeWidth;

        glassBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.glass);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        sourceRect =new Rect();


        drawColor=highlightColor;
        screenWidth=context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // With a 1080 px wide screen the magnifier is 720 px square; previewBitmap is reused every
        // frame through maskCanvas.
        previewRect=new Rect(0,0,(int)(screenWidth/1.5f),(int)(screenWidth/1.5f));
        maskRect=new Rect(0,0,previewRect.width(), previewRect.height());
        previewBitmap=Bitmap.createBitmap(previewRect.width(), previewRect.height(), Bitmap.Config.ARGB_8888);
        maskCanvas=new Canvas(previewBitmap);
        aspectRatio=1.0f;


        aspectLocked=false;
        cutMode=CutMode.FREE_FORM;


        edgePath = new Path();
        previewPath = new Path();

        edgePaint.setStrokeWidth(strokeWidth);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setAntiAlias(true);
        edgePaint.setDither(true);
        edgePaint.setStrokeJoin(Paint.Join.ROUND);
        edgePaint.setStrokeCap(Paint.Cap.ROUND);
        edgePaint.setColor(drawColor);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    }

    /**
     * Handle 1 does nothing and 32 moves the rect; edge handles resize it. The sign is flipped for
     * the left and top edges so that dragging outward always grows the rect. Distance along an
     * axis with no edge bit is dropped. Because resizeCropRect grows both sides, dragging the
     * right edge 10 px widens the rect by 20 px about its centre.
     */
    public void applyHandleDrag(int handle, float distX, float distY) {
        int xSign = 0;
        int ySign = 0;
        if (handle != 1) {
            if (handle == 32)
                moveCropRect(distX, distY);
            else {
                xSign = ((handle & 2) != 0) ?
                        -1 : 1;
                ySign = ((handle & 8) != 0) ?
                        -1 : 1;
                if ((handle & 6) == 0)
                    distX = 0;
                if ((handle & 0x18) == 0)
                    distY = 0;
                resizeCropRect(distX * xSign, distY * ySign);
            }
        }
    }

    /**
     * onDraw draws topBitmap whenever bottomBitmap is set, and drawPreview samples topBitmap, so
     * both are expected together.
     */
    public void setImages( Bitmap bitmap,Bitmap overlay ) {

        this.bottomBitmap = bitmap;
        this.topBitmap = overlay;

    }

    public void drawPreview(Canvas canvas) {


        // A left of 0 marks the first call, which places the magnifier 20 px in from the top-right
        // corner.
        if(previewRect.left==0)previewRect.offsetTo(canvas.getWidth()-(previewRect.width()+20),20);

        // The flag is true when the magnifier reaches below the middle of the view. In a 1920 px
        // view, a 720 px magnifier at the top ends at 740, above 960, so the flag is false and a
        // touch inside it moves it down to y 1180. There it ends at 1900, the flag turns true, and
        // a touch sends it back up.
        if(getHeight()/2<previewRect.bottom)
            topHalf=true;
        else if(getHeight()/2>previewRect.top)topHalf=false;

        if(previewRect.contains(touchX,touchY) && topHalf==false)
            previewRect.offsetTo(canvas.getWidth() - (previewRect.width() + 20), (canvas.getHeight()) - (previewRect.height() + 20));
        if(previewRect.contains(touchX,touchY) && topHalf==true){
            previewRect.offsetTo(canvas.getWidth()-(previewRect.width()+20),20);
        }



        // Half the side of the square sampled from the bitmap. It is a quarter of the preview
        // width, converted to bitmap pixels. With a 720 px preview and touchScale 2,
        // regionHalfSize is 360 bitmap px. The 720 px source covers 360 view px and is drawn into
        // 720 px, so the magnifier zooms 2x.
        int regionHalfSize = (int) ((previewRect.width()/4)*touchScale);

        // Square of topBitmap around the touch, in bitmap pixels.
        sourceRect = new Rect(
                (int)scaledTouchX -  regionHalfSize,
                (int)scaledTouchY - regionHalfSize,
                (int)scaledTouchX + regionHalfSize,
                (int)scaledTouchY + regionHalfSize);


        // Magnifier pixels per bitmap pixel, about 2 / touchScale; in the example it is 720 / 720
        // = 1.
        float maskScale = (float)previewRect.width()/ sourceRect.width();
        Paint p=new Paint();
        p.setAntiAlias(true);
        // Clears the last frame, paints an opaque disc, then draws the sampled bitmap with SRC_IN,
        // so only the disc keeps it and the lens is round.
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        maskCanvas.drawCircle(maskRect.centerX(), maskRect.centerY(), maskRect.width() / 2, p);


        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        maskCanvas.drawBitmap(topBitmap,sourceRect,maskRect,p);





        Paint previewdrawPaint = new Paint();

        // Converts the screen stroke width to the zoomed lens: view to bitmap pixels by
        // touchScale, then to lens pixels by maskScale. With 90 px, touchScale 2 and maskScale 1,
        // the preview stroke is 180 px, matching the 2x zoom. Half alpha and SRC_IN keep it
        // translucent and inside the disc.
        previewdrawPaint.setStrokeWidth(strokeWidth*touchScale*maskScale);
        previewdrawPaint.setColor(drawColor);
        previewdrawPaint.setDither(true);
        previewdrawPaint.setAntiAlias(true);
        previewdrawPaint.setStyle(Paint.Style.STROKE);
        previewdrawPaint.setStrokeJoin(Paint.Join.ROUND);
        previewdrawPaint.setStrokeCap(Paint.Cap.ROUND);
        previewdrawPaint.setAlpha(127);
        previewdrawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));



        // previewPath keeps every point in scaled bitmap pixels, so the stroke keeps its shape
        // while the lens follows the finger.
        float endX=scaledTouchX*maskScale;
        float endY=scaledTouchY*maskScale;

        if (previewPath.isEmpty())
            previewPath.moveTo(endX, endY);
        else
            previewPath.lineTo(endX, endY);

        // center the stroke on the magnifier while drawing, then move it back
        previewPath.offset(-endX, -endY);
        previewPath.offset(previewRect.width()/2, previewRect.width()/2);


        maskCanvas.drawPath(previewPath, previewdrawPaint);

        previewPath.offset(-(previewRect.width()/2), -(previewRect.width()/2));
        previewPath.offset(endX, endY);



        // The glass image goes over the lens last, after the stroke.
        maskCanvas.drawBitmap(glassBitmap, null, maskRect, null);


        p.setXfermode(null);
        p.setColor(borderColor);

        canvas.drawCircle(previewRect.centerX(), previewRect.centerY(), previewRect.width() / 2, p);
        canvas.drawBitmap(previewBitmap, null, previewRect, null);

    }


    /**
     * Moves the touched item to the end of images, so it draws last within its kind and findItemAt
     * finds it first.
     */
    @Override
    public void onItemChanged(Object m, PointerInfo l) {
        selection.set(l);
        if (m != null) {
            images.remove(m);
            images.add(m);
        }
        invalidate();
    }

    /**
     * Reports an item's position, angle and scale to the TouchHandler. With flags 1 scaling is
     * uniform and uses the average of the two axes, so scales 1.2 and 0.8 report 1.0. Any item
     * that is not a sticker or a frame is cast to CollageItem.
     */
    @Override
    public void reportTransform(Object item, TransformCallback t) {
        if (item instanceof StickerItem) {
            StickerItem p = (StickerItem) item;
            t.onTransform(p.getX(), p.getY(), (flags & 2) == 0, (p.getScaleX() + p.getScaleY()) / 2,
                    (flags & 2) != 0,
                    p.getScaleX(), p.getScaleY(),
                    (flags & 1) != 0,
                    p.getAngle());
        } else if (item instanceof FrameItem) {
            FrameItem p = (FrameItem) item;
            t.onTransform(p.getX(), p.getY(), (flags & 2) == 0, (p.getScaleX() + p.getScaleY()) / 2,
                    (flags & 2) != 0,
                    p.getScaleX(), p.getScaleY(),
                    (flags & 1) != 0,
                    p.getAngle());
        } else {
            CollageItem p = (CollageItem) item;
            t.onTransform(p.getX(), p.getY(), (flags & 2) == 0, (p.getScaleX() + p.getScaleY()) / 2,
                    (flags & 2) != 0,
                    p.getScaleX(), p.getScaleY(),
                    (flags & 1) != 0,
                    p.getAngle());
        }
    }

    /**
     * Lets the item take the new transform and redraws only when the item reports a change; here
     * an item that is neither frame nor collage item is cast to StickerItem.
     */
    @Override
    public boolean applyTransform(Object item, TransformCallback t, PointerInfo l) {
        selection.set(l);
        boolean ret = false;
        if (item instanceof FrameItem) {
            FrameItem p = (FrameItem) item;
            ret = p.applyTo(t);
        } else if (item instanceof CollageItem) {
            CollageItem p = (CollageItem) item;
            ret = p.applyTo(t);
        } else {
            StickerItem p = (StickerItem) item;
            ret = p.applyTo(t);
        }
        if (ret)
            invalidate();
        return ret;
    }
    private static final int borderColor = Color.parseColor("#37343b");
    private float touchScale;
    private TouchHandler touchHandler = new TouchHandler(this);
    private PointerInfo selection = new PointerInfo();
    private Paint guidePaint = new Paint();


    /**
     * Receives finished cuts and item changes forwarded from the TouchHandler; setOnActionListener
     * must be called first, because both calls use the listener without a null check.
     */
    public interface CutListener {
        void onCut(RectF rect,Path path, List<Point> points);
        void onItemChanged(Object m, PointerInfo l);
    }



    /**
     * Empties the outline and its points so the next touch starts a new outline.
     */
    public void clearCut() {
        cropRect.setEmpty();
        edgePath.reset();
        points.clear();
        invalidate();
    }

    void moveCropRect(float dx, float dy) {


        cropRect.offset(dx, dy);
        invalidate();
    }

    @Override
    public void notifyItemChanged(Object item, PointerInfo l) {
        cutListener.onItemChanged(item, l);
    }

    public void finishCut() {


        // An empty outline shows a toast and reports nothing.
        if (edgePath == null || edgePath.isEmpty()) {
            Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Joins the last point of a free-form outline to the first so it is a closed area before
        // its bounds are measured; the shapes are closed already.
        if (cutMode == CutMode.FREE_FORM)
            edgePath.lineTo(strokeStart.x, strokeStart.y);
        edgePath.close();
        // cropRect now holds the outline's bounds. With cutEnabledFlag false nothing is reported,
        // and cuts 10 px or less on a side are refused. The listener gets the view's own rect,
        // path and list, which later touches keep changing, so it must copy what it keeps.
        edgePath.computeBounds(cropRect, false);
        previewPath.reset();

        if(cutEnabledFlag){
            if (cropRect.width() <= 10 || cropRect.height() <= 10) {
                Toast.makeText(getContext(), getContext().getString(R.string.msg_select_some_Area),
                        Toast.LENGTH_SHORT).show();
            } else {
                cutListener.onCut(cropRect, edgePath,points);

            }
        }


    }

    /**
     * Grows the rect by dx on the left and right and by dy on the top and bottom; negative values
     * shrink it. Under an aspect lock the other axis follows. A side below the minimum is widened
     * back about its centre, so a width of 20 gets 2.5 added on each side and becomes 25.
     */
    void resizeCropRect(float dx, float dy) {
        if (aspectLocked) {
            // keep the change proportional to the aspect ratio
            if (dx != 0)
                dy = dx / aspectRatio;
            else if (dy != 0)
                dx = dy * aspectRatio;
        }
        final float minWidth = 25;
        final float minHeight = aspectLocked ?
                minWidth / aspectRatio : minWidth;

        RectF r = cropRect;
        r.inset(-dx, -dy);
        if (r.width() < minWidth)
            r.inset(-(minWidth - r.width()) / 2, 0);
        if (r.height() < minHeight)
            r.inset(0, -(minHeight - r.height()) / 2);
        invalidate();
    }


    public void setAlphaValue(int alphaValue) {
        this.alphaValue=alphaValue;
        invalidate();
    }

    /**
     * Tiles the resource over the whole view. From then on onDraw shows the texture instead of the
     * bitmaps and the outline, with the items still drawn on top.
     */
    public void setBackgroundTexture(int resId){
        textured=true;
        backgroundDrawable=new BitmapDrawable(context.getResources(), BitmapFactory
                .decodeResource(getResources(), resId));
        backgroundDrawable
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        invalidate();
    }

    public void setCutEnable(boolean b) {
        this.cutEnabledFlag=b;
    }

    /**
     * Starts a new outline. Free-form empties cropRect, and each shape gets a fresh 300 x 300 rect
     * at (100, 300). Circle, heart and star lock the aspect so they keep their proportions while
     * resizing; the square does not.
     */
    public void setCutMode(CutMode cutMode) {
        this.cutMode= cutMode;
        edgePath.reset();
        if (cutMode==CutMode.FREE_FORM)
            cropRect.setEmpty();
        if(cutMode==CutMode.CIRCLE|| cutMode==CutMode.HEART || cutMode==CutMode.STAR)aspectLocked=true;
        else aspectLocked=false;
        if(cutMode!=CutMode.FREE_FORM)  cropRect = new RectF(100, 300, 400, 600);
        invalidate();

    }

    public void setDrawColor(int drawColor) {
        this.drawColor=drawColor;
    }

    /**
     * From now on onDraw shows only this bitmap at the top-left corner, without the bitmaps,
     * outline, items or guides.
     */
    public void setEdgeImg(Bitmap edgeImg) {
        this.edgeImg=edgeImg;
        this.useEdgeImage=true;
        invalidate();
    }


    /**
     * In draw mode touches go to the outline and shape handles; otherwise they go to the
     * TouchHandler.
     */
    public void setMode(boolean b) {
        this.drawMode= b;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(useEdgeImage){
            canvas.drawBitmap(edgeImg,0,0,new Paint());
        }else{
            if(textured){
                if (this.backgroundDrawable != null) {
                    backgroundDrawable.setBounds(new Rect(0, 0, canvas
                            .getWidth(), canvas.getHeight()));
                    backgroundDrawable.draw(canvas);
                }

            }else{
                if (bottomBitmap!=null){

                    canvas.drawBitmap(bottomBitmap, null, clippingRect, null);
                    Paint bitmapOverlayPaint=new Paint();

                    // Both bitmaps are scaled into the same square, so their pixels line up under
                    // the blend.
                    bitmapOverlayPaint.setAlpha(alphaValue);
                    canvas.drawBitmap(topBitmap, null, clippingRect,bitmapOverlayPaint);
                    guidePaint.setColor(Color.BLUE);

                }

                if(isDrawMode()){
                    // Shape outlines are rebuilt from cropRect before drawing; the magnifier shows
                    // only while a free-form stroke is in progress.
                    buildCutPath();
                    canvas.drawPath(edgePath, edgePaint);
                    if(drawing){
                        getExactTouchPoint();
                        drawPreview(canvas);
                    }


                    if (cropRect != null&&overlayBitmap!=null&&!cropRect.isEmpty()) {
                    }if (cropRect != null&&frameBitmap !=null&&!cropRect.isEmpty()) {

                    }
                }


            }



            int limit = images.size();

            // Collage items, stickers and frames are clipped to the image square when it has a real
            // size. The save and restore keep the clip from affecting drawHandles.
            canvas.save();
            if (clippingRect!=null&&clippingRect.width()>10)
                canvas.clipRect(clippingRect);
            for (int pos = 0; pos < limit; pos++) {

                try {
                    if (images.get(pos) instanceof CollageItem)
                        ((CollageItem)images.get(pos)).draw(canvas);
                } catch (Exception e) {
                    // a failing collage image is skipped so the rest still draws
                    Log.v("KM", "Error drawing");
                }
            }
            // Stickers and frames are drawn after every collage item, so they always appear above
            // the photos.
            for (int pos = 0; pos < limit; pos++) {
                if (images.get(pos) instanceof StickerItem)
                    ((StickerItem)images.get(pos)).draw(canvas);
                else if (images.get(pos) instanceof FrameItem)
                    ((FrameItem)images.get(pos)).draw(canvas);
            }
            canvas.restore();

            if (showGuides)
                drawHandles(canvas);
        }


        super.onDraw(canvas);
    }


    /**
     * Builds a square as wide as the view and centred vertically; for a 1080 x 1920 view it spans
     * y 420 to 1500.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        clippingRect=new Rect(0,(getHeight()/2)-getWidth()/2,getWidth(),((getHeight()/2)-getWidth()/2)+getWidth());

        super.onSizeChanged(w,h,oldw,oldh);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        Log.v("cut", isDrawMode() + " " + clippingRect.contains(touchX, touchY));
        // Strokes are taken only inside the image square; a touch outside it hides the magnifier.
        if (isDrawMode() && clippingRect.contains(touchX, touchY)) {


            // The magnifier turns on only for free-form cuts with the setting enabled, and stays
            // on until the finger lifts or leaves the square.
            if (cutMode==CutMode.FREE_FORM&&SettingsPrefs.isMagnifyCutEnabled(getContext()))drawing=true;

            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:

                    startStroke(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:

                    extendStroke(touchX, touchY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:

                    finishStroke(touchX, touchY);
                    invalidate();
                    break;
                default:
                    break;
            }


        } else if(isDrawMode()&&!clippingRect.contains(touchX, touchY)){
            drawing=false;
            invalidate();
        }

        // Shape modes track handle drags whether or not draw mode is on; each move applies only
        // the change since the previous event.
        if (cutMode==CutActivity.CutMode.CIRCLE|| cutMode==CutActivity.CutMode.HEART || cutMode==CutMode.SQUARE ||cutMode==CutMode.STAR){
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    final int handle = hitTestHandle(event.getX(), event.getY());
                    if (handle != 1) {
                        hitZone = handle;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        dragState = (handle == 32) ? DragState.Move : DragState.Grow;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragState != DragState.None) {
                        applyHandleDrag(
                                hitZone,
                                event.getX() - lastTouchX,
                                event.getY() - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    dragState = DragState.None;
                    break;
            }
        }
        invalidate();

        // Outside draw mode the TouchHandler moves and scales items; in draw mode every event is
        // consumed here.
        if(!isDrawMode())
        return touchHandler.onTouchEvent(event);
        return true;
    }




}
