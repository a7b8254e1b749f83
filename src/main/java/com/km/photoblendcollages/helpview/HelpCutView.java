/*
 * Draws a demo image scaled to fit the view, animates a scripted freehand selection over it, and
 * reports the closed path to a listener. setupResources must run before drawing, because it
 * creates the path and the paint. The first onDraw that has an image rectangle fixes the scale and
 * starts previewTicker on the view's handler. Each tick advances step and calls
 * playNextPreviewStep, which feeds startStroke and extendStroke. Those methods add screen-space
 * segments to selectionPath and demo-space points to points. At step 52, finishSelection closes
 * the path and passes bounds, path and points to OnActionListener.
 */
package com.km.photoblendcollages.helpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.km.photoblendcollages.R;

import java.util.ArrayList;
import java.util.List;

public class HelpCutView extends View {

	private Bitmap previewBitmap;
	/**
	 * Semi-transparent yellow (alpha 0x99 out of 0xff); it becomes the stroke colour when
	 * setupResources runs.
	 */
	private final int highlightColor = Color.argb(0x99, 0xff, 0xff, 0x00);

	/**
	 * Stays true until the first onDraw that has an image rectangle, so the scale is set and the
	 * ticker is posted only once.
	 */
	private boolean pendingInit = true;

	/**
	 * Letterbox offsets of the image inside the view. Only left and top are read, and left stays 0
	 * unless the image is fitted to the view height.
	 */
	private RectF offsetRect = new RectF();

	/**
	 * Reused by finishSelection to receive the closed path's bounds, which go straight to the
	 * listener.
	 */
	private RectF bounds = new RectF();
	private OnActionListener actionListener;

	/**
	 * Screen-space start of the stroke, truncated to int; finishSelection draws the closing
	 * segment back to it.
	 */
	private Point startPoint = new Point();

	/**
	 * 30 dp converted to pixels and truncated, e.g. 90 px at density 3.0.
	 */
	private float strokeWidth = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 30,
			getResources().getDisplayMetrics());

	private Path selectionPath;
	private Handler handler = new Handler();
	/**
	 * Screen coordinates of the last point added to the path; extendStroke measures movement from
	 * here.
	 */
	private float lastX, lastY;
	/**
	 * Rebuilt on every draw and null before the first one, so the stroke methods rely on a prior
	 * onDraw.
	 */
	private Rect imageRect;
	private int drawColor = Color.TRANSPARENT;
	private Paint paint = new Paint();
	/**
	 * Screen pixels per demo unit; it stays 0 until onDraw sets it.
	 */
	private float scale = 0;
	/**
	 * Starts at -1 so that the first tick's increment lands on case 0.
	 */
	private int step = -1;
	/**
	 * Demo-space (unscaled) stroke points, cleared when a new stroke starts and handed to the
	 * listener.
	 */
	private List<Point> points = new ArrayList<Point>();

	/**
	 * Only this constructor sets a black background; the attribute-based ones used for layout
	 * inflation keep the default.
	 */
	public HelpCutView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
	}

	public HelpCutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HelpCutView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * If the path already has content, this only continues the stroke. Otherwise it maps the point
	 * to the screen as demo*scale + imageRect offset, e.g. x 211 at scale 1.5 with left 0 becomes
	 * 316.5.
	 */
	private void startStroke(float x, float y) {
		if (!selectionPath.isEmpty()) {
			extendStroke(x, y);
		} else {
			// The stored point stays in demo units, while the path, lastX/lastY and startPoint use
			// screen units.
			points.clear();
			points.add(new Point((int) x, (int) y));
			selectionPath.reset();
			selectionPath.moveTo(x * scale + imageRect.left, y * scale
					+ imageRect.top);
			lastX = x * scale + imageRect.left;
			lastY = y * scale + imageRect.top;

			startPoint.x = (int) lastX;
			startPoint.y = (int) lastY;

		}
	}

	/**
	 * Adds a segment only when the mapped point moves at least 4 screen px on either axis; smaller
	 * moves are dropped from both the path and points.
	 */
	private void extendStroke(float x, float y) {

		float dX = Math.abs(x * scale + imageRect.left - lastX);
		float dY = Math.abs(y * scale + imageRect.top - lastY);

		if (dX >= 4 || dY >= 4) {
			selectionPath
					.lineTo(x * scale + imageRect.left, y * scale + imageRect.top);
			lastX = x * scale + imageRect.left;
			lastY = y * scale + imageRect.top;

			points.add(new Point((int) x, (int) y));

		}
	}

	/**
	 * Does its work once: the null check on previewBitmap makes later calls no-ops until
	 * recycleBitmap clears the bitmap. The paint takes drawColor at this moment.
	 */
	public void setupResources() {
		if (previewBitmap == null) {
			drawColor = highlightColor;

			previewBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.model2);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			selectionPath = new Path();

			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(drawColor);
		}

	}

	/**
	 * Shows a toast for a missing or empty path. Otherwise it joins the path back to startPoint,
	 * closes it and measures it. The listener is called only when both sides exceed 10 px, and
	 * thinner selections get the same toast.
	 */
	public void finishSelection() {

		if (selectionPath == null || selectionPath.isEmpty()) {
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();
			return;
		}

		selectionPath.lineTo(startPoint.x, startPoint.y);
		selectionPath.close();

		selectionPath.computeBounds(bounds, false);

		// actionListener is used without a null check, so setOnActionListener must be called
		// before the demo reaches step 52.
		if (bounds.width() > 10 && bounds.height() > 10)
			actionListener.onCutComplete(bounds, selectionPath, points);
		else
			Toast.makeText(
					getContext(),
					getContext().getString(R.string.msg_select_some_Area),
					Toast.LENGTH_SHORT).show();

	}

	/**
	 * Repeat calls do nothing; clearing the field also lets setupResources load the image again.
	 */
	public void recycleBitmap() {
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

	public int getDrawColor() {
		return drawColor;
	}

	// Plays back a demo selection around the model image, one point per tick,
	// and closes the selection on the last step.
	public void playNextPreviewStep() {
		// Case 0 starts the stroke, cases 1 to 51 extend it and case 52 closes it; any other step
		// only redraws. The ShapePoint getX/getY values are what the stroke methods map to the
		// screen.
		switch (step) {
		case 0:
			ShapePoint firstPoint = new ShapePoint(211, 56, 12, 8);

			startStroke(firstPoint.getX(), firstPoint.getY());
			break;

		case 1:

			ShapePoint secondPoint = new ShapePoint(198, 83, 12, 8);
			extendStroke(secondPoint.getX(), secondPoint.getY());
			break;
		case 2:

			ShapePoint secondPoint1 = new ShapePoint(200, 102, 12, 8);
			extendStroke(secondPoint1.getX(), secondPoint1.getY());
			break;
		case 3:

			ShapePoint secondPoint2 = new ShapePoint(204, 126, 12, 8);
			extendStroke(secondPoint2.getX(), secondPoint2.getY());
			break;
		case 4:

			ShapePoint secondPoint3 = new ShapePoint(198, 141, 12, 8);
			extendStroke(secondPoint3.getX(), secondPoint3.getY());
			break;
		case 5:

			ShapePoint secondPoint4 = new ShapePoint(180, 138, 12, 8);
			extendStroke(secondPoint4.getX(), secondPoint4.getY());
			break;
		case 6:

			// Same arguments as case 5, so if ShapePoint yields the same values, extendStroke's 4
			// px check skips this step.
			ShapePoint secondPoint5 = new ShapePoint(180, 138, 12, 8);
			extendStroke(secondPoint5.getX(), secondPoint5.getY());
			break;
		case 7:

			ShapePoint secondPoint6 = new ShapePoint(162, 142, 12, 8);
			extendStroke(secondPoint6.getX(), secondPoint6.getY());
			break;
		case 8:

			ShapePoint secondPoint7 = new ShapePoint(145, 171, 12, 8);
			extendStroke(secondPoint7.getX(), secondPoint7.getY());
			break;
		case 9:

			ShapePoint secondPoint8 = new ShapePoint(138, 208, 12, 8);
			extendStroke(secondPoint8.getX(), secondPoint8.getY());
			break;
		case 10:

			ShapePoint secondPoint9 = new ShapePoint(132, 271, 12, 8);
			extendStroke(secondPoint9.getX(), secondPoint9.getY());
			break;
		case 11:

			ShapePoint secondPoint10 = new ShapePoint(132, 288, 12, 8);
			extendStroke(secondPoint10.getX(), secondPoint10.getY());
			break;
		case 12:

			ShapePoint secondPoint11 = new ShapePoint(157, 338, 12, 8);
			extendStroke(secondPoint11.getX(), secondPoint11.getY());
			break;
		case 13:

			ShapePoint secondPoint12 = new ShapePoint(142, 371, 12, 8);
			extendStroke(secondPoint12.getX(), secondPoint12.getY());
			break;
		case 14:

			ShapePoint secondPoint13 = new ShapePoint(144, 402, 12, 8);
			extendStroke(secondPoint13.getX(), secondPoint13.getY());
			break;
		case 15:

			ShapePoint secondPoint14 = new ShapePoint(152, 438, 12, 8);
			extendStroke(secondPoint14.getX(), secondPoint14.getY());
			break;
		case 16:

			ShapePoint secondPoint15 = new ShapePoint(168, 475, 12, 8);
			extendStroke(secondPoint15.getX(), secondPoint15.getY());
			break;
		case 17:

			ShapePoint secondPoint16 = new ShapePoint(190, 506, 12, 8);
			extendStroke(secondPoint16.getX(), secondPoint16.getY());
			break;
		case 18:

			ShapePoint secondPoint17 = new ShapePoint(205, 543, 12, 8);
			extendStroke(secondPoint17.getX(), secondPoint17.getY());
			break;
		case 19:

			ShapePoint secondPoint18 = new ShapePoint(201, 566, 12, 8);
			extendStroke(secondPoint18.getX(), secondPoint18.getY());
			break;
		case 20:

			ShapePoint secondPoint19 = new ShapePoint(200, 608, 12, 8);
			extendStroke(secondPoint19.getX(), secondPoint19.getY());
			break;
		case 21:

			ShapePoint secondPoint20 = new ShapePoint(205, 658, 12, 8);
			extendStroke(secondPoint20.getX(), secondPoint20.getY());
			break;
		case 22:

			ShapePoint secondPoint21 = new ShapePoint(211, 709, 12, 8);
			extendStroke(secondPoint21.getX(), secondPoint21.getY());
			break;
		case 23:

			ShapePoint secondPoint22 = new ShapePoint(195, 745, 12, 8);
			extendStroke(secondPoint22.getX(), secondPoint22.getY());
			break;
		case 24:

			ShapePoint secondPoint23 = new ShapePoint(190, 766, 12, 8);
			extendStroke(secondPoint23.getX(), secondPoint23.getY());
			break;
		case 25:

			ShapePoint secondPoint24 = new ShapePoint(187, 775, 12, 8);
			extendStroke(secondPoint24.getX(), secondPoint24.getY());
			break;
		case 26:

			ShapePoint secondPoint25 = new ShapePoint(202, 811, 12, 8);
			extendStroke(secondPoint25.getX(), secondPoint25.getY());
			break;
		case 27:

			ShapePoint secondPoint26 = new ShapePoint(207, 819, 12, 8);
			extendStroke(secondPoint26.getX(), secondPoint26.getY());
			break;
		case 28:

			ShapePoint secondPoint27 = new ShapePoint(204, 843, 12, 8);
			extendStroke(secondPoint27.getX(), secondPoint27.getY());
			break;
		case 29:

			ShapePoint secondPoint28 = new ShapePoint(251, 839, 12, 8);
			extendStroke(secondPoint28.getX(), secondPoint28.getY());
			break;
		case 30:

			ShapePoint secondPoint29 = new ShapePoint(260, 775, 12, 8);
			extendStroke(secondPoint29.getX(), secondPoint29.getY());
			break;
		case 31:

			ShapePoint secondPoint30 = new ShapePoint(272, 711, 12, 8);
			extendStroke(secondPoint30.getX(), secondPoint30.getY());
			break;
		case 32:

			ShapePoint secondPoint31 = new ShapePoint(291, 645, 12, 8);
			extendStroke(secondPoint31.getX(), secondPoint31.getY());
			break;
		case 33:

			ShapePoint secondPoint32 = new ShapePoint(291, 588, 12, 8);
			extendStroke(secondPoint32.getX(), secondPoint32.getY());
			break;
		case 34:

			ShapePoint secondPoint33 = new ShapePoint(291, 536, 12, 8);
			extendStroke(secondPoint33.getX(), secondPoint33.getY());
			break;
		case 35:

			ShapePoint secondPoint34 = new ShapePoint(307, 482, 12, 8);
			extendStroke(secondPoint34.getX(), secondPoint34.getY());
			break;
		case 36:

			ShapePoint secondPoint35 = new ShapePoint(320, 422, 12, 8);
			extendStroke(secondPoint35.getX(), secondPoint35.getY());
			break;
		case 37:

			ShapePoint secondPoint36 = new ShapePoint(311, 382, 12, 8);
			extendStroke(secondPoint36.getX(), secondPoint36.getY());
			break;
		case 38:

			ShapePoint secondPoint37 = new ShapePoint(317, 323, 12, 8);
			extendStroke(secondPoint37.getX(), secondPoint37.getY());
			break;
		case 39:

			ShapePoint secondPoint38 = new ShapePoint(322, 242, 12, 8);
			extendStroke(secondPoint38.getX(), secondPoint38.getY());
			break;
		case 40:

			ShapePoint secondPoint39 = new ShapePoint(330, 208, 12, 8);
			extendStroke(secondPoint39.getX(), secondPoint39.getY());
			break;
		case 41:

			ShapePoint secondPoint40 = new ShapePoint(322, 192, 12, 8);
			extendStroke(secondPoint40.getX(), secondPoint40.getY());
			break;
		case 42:

			ShapePoint secondPoint41 = new ShapePoint(312, 172, 12, 8);
			extendStroke(secondPoint41.getX(), secondPoint41.getY());
			break;
		case 43:

			ShapePoint secondPoint42 = new ShapePoint(304, 156, 12, 8);
			extendStroke(secondPoint42.getX(), secondPoint42.getY());
			break;
		case 44:

			ShapePoint secondPoint43 = new ShapePoint(300, 132, 12, 8);
			extendStroke(secondPoint43.getX(), secondPoint43.getY());
			break;
		case 45:

			ShapePoint secondPoint44 = new ShapePoint(307, 103, 12, 8);
			extendStroke(secondPoint44.getX(), secondPoint44.getY());
			break;
		case 46:

			ShapePoint secondPoint45 = new ShapePoint(305, 89, 12, 8);
			extendStroke(secondPoint45.getX(), secondPoint45.getY());
			break;
		case 47:

			ShapePoint secondPoint46 = new ShapePoint(292, 56, 12, 8);
			extendStroke(secondPoint46.getX(), secondPoint46.getY());
			break;
		case 48:

			ShapePoint secondPoint47 = new ShapePoint(272, 32, 12, 8);
			extendStroke(secondPoint47.getX(), secondPoint47.getY());
			break;
		case 49:

			ShapePoint secondPoint48 = new ShapePoint(242, 25, 12, 8);
			extendStroke(secondPoint48.getX(), secondPoint48.getY());
			break;
		case 50:

			ShapePoint secondPoint49 = new ShapePoint(227, 33, 12, 8);
			extendStroke(secondPoint49.getX(), secondPoint49.getY());
			break;
		case 51:

			// These arguments sit next to case 0's, so the closing line that finishSelection adds
			// is short.
			ShapePoint secondPoint50 = new ShapePoint(210, 63, 12, 8);
			extendStroke(secondPoint50.getX(), secondPoint50.getY());
			break;

		case 52:
			finishSelection();
			break;
		default:
			break;
		}
		// Runs for every step, including the default case, so the latest path is always repainted.
		invalidate();
	}

	/**
	 * Increments step before playing it, then reschedules itself every 100 ms while step < 52.
	 * Steps 0 to 52 therefore take 53 runs and 5.2 s of delays.
	 */
	private Runnable previewTicker = new Runnable() {

		@Override
		public void run() {
			step++;
			playNextPreviewStep();
			// Step 52 closes the cut, which ends the demo.
			if (step < 52) {
				handler.postDelayed(this, 100);
			}
		}
	};

	/**
	 * Drops only the pending tick. step keeps its value, and pendingInit is already false, so a
	 * later draw does not restart the demo.
	 */
	public void stopPreview() {
		handler.removeCallbacks(previewTicker);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (previewBitmap != null) {

			// Fills the view width and derives the height from the aspect ratio; if that is too
			// tall, it fits the height and centres horizontally. E.g. a 480x800 bitmap (ratio 0.6)
			// in a 1080x1600 view gives height 1800 > 1600, so height becomes 1600, width 960 and
			// left 60.
			float imageRatio = 1.0f * previewBitmap.getWidth()
					/ previewBitmap.getHeight();
			float width = getWidth() * 1.0f;

			float height = width / imageRatio;

			offsetRect.top = (getHeight() - height) / 2;
			offsetRect.bottom = (getHeight() - height) / 2;

			if (height > getHeight() * 1.0f) {
				height = getHeight() * 1.0f;
				width = getHeight() * 1.0f * imageRatio;
				offsetRect.left = (getWidth() - width) / 2;
				offsetRect.right = (getWidth() - width) / 2;

				offsetRect.top = 0;
				offsetRect.bottom = 0;

			}
			imageRect = new Rect((int) offsetRect.left, (int) offsetRect.top,
					(int) (width + offsetRect.left), (int) (height + offsetRect.top));

			// A null source rectangle draws the whole bitmap, scaled into imageRect.
			canvas.drawBitmap(previewBitmap, null, imageRect, null);
		}

		// The path is drawn even when there is no bitmap.
		canvas.drawPath(selectionPath, paint);

		// E.g. an imageRect 960 px wide gives scale 2.0, so demo x 211 lands at 422 + left.
		if (pendingInit && imageRect != null) {
			// Demo points are given for a 480 px wide image.
			scale = imageRect.width() / 480.0f;

			// Posting instead of running directly makes the first step happen after this draw
			// returns.
			handler.post(previewTicker);
			pendingInit = false;
		}
	}

	/**
	 * Updates only the field that getDrawColor returns; the paint keeps the colour it took in
	 * setupResources.
	 */
	public void setDrawColor(int drawColor) {
		this.drawColor = drawColor;

	}

	public void setOnActionListener(OnActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * bounds and croppedPath are in view pixels and points are in demo units; finishSelection
	 * passes its own bounds and path objects without copying them.
	 */
	public interface OnActionListener {
		void onCutComplete(RectF bounds, Path croppedPath, List<Point> points);

	}

}
