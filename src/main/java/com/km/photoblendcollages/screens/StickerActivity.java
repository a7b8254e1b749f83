/*
 * Lets the user blend two photos, then add stickers, text, drawing and color effects, and save the
 * result. onCreate waits for the first layout of the ShapeBlenderView, loads the two paths from
 * the intent's "arrayImage" list at the view's size, scales them against the view's clip bounds,
 * and adds them as a ShapeItem and a TextureItem. The blend-shape strip and the effect strip are
 * built only after that. Stickers and text come back from other screens through onActivityResult.
 * Saving renders the view's final bitmap, crops off transparent margins and writes a PNG on a
 * background task. Each panel hides the bottom icon bar while open, and back closes the open panel
 * before leaving.
 */
package com.km.photoblendcollages.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.drawonphotolib.brushes.FeatherBrush;
import com.km.drawonphotolib.brushes.BrushStroke;
import com.km.drawonphotolib.ColorPickerDialog;
import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.coloreffect.ColorEffectConfig;
import com.km.photoblendcollages.coloreffect.HomeFeatureLayout;
import com.km.photoblendcollages.coloreffect.filtercache.EffectImageLoader;
import com.km.photoblendcollages.freecollage.model.CollageAssets;
import com.km.photoblendcollages.items.EditableItem;
import com.km.photoblendcollages.util.ImageLoader;
import com.km.photoblendcollages.util.ShapeItem;
import com.km.photoblendcollages.util.StreamUtils;
import com.km.photoblendcollages.util.TextureItem;
import com.km.photoblendcollages.util.TouchTracker;
import com.km.photoblendcollages.util.ColorPreferences;
import com.km.photoblendcollages.views.ShapeBlenderView;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click handler for its buttons, the brush library's drawing-object callback, the
 * effect strip's item callback (onEffectSelected) and the blender view's tap callback.
 */
public class StickerActivity extends Activity implements View.OnClickListener,
		com.km.drawonphotolib.brushstyles.DrawingObjectListener,
		HomeFeatureLayout.OnItemLockedListener, ShapeBlenderView.TapListener {

	/**
	 * Last brush reported through onDrawingObjectSelected; its values are copied into the brush
	 * fields and brushSettings below.
	 */
	private BrushStroke drawingObject;
	private RelativeLayout colorContainer;
	private View colorView;
	/**
	 * Color and brush dialog whose view is placed inside colorContainer; showBrushSizePopup
	 * toggles it.
	 */
	public ColorPickerDialog brushSizePopup;
	private ShapeBlenderView blenderView;
	/**
	 * Read from the "arrayImage" intent extra; index 0 becomes the texture image and index 1 the
	 * shape image.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * The four request codes tell onActivityResult which screen returned; each case there reads
	 * its own extras.
	 */
	private final int textRequestCode = 1100;
	private final int stickerRequestCode = 1001;
	private final int imageRequestCode = 100;
	private final int drawRequestCode = 101;
	/**
	 * savingDialog is built once in onCreate; effectProgressDialog is rebuilt by each effect task.
	 */
	private ProgressDialog savingDialog, effectProgressDialog;
	// bitmap of image one and image two which is from gallery
	Bitmap bitmapFirst, bitmapSecond;
	/**
	 * textureItem wraps bitmapFirst and shapeItem wraps bitmapSecond; both stay null unless both
	 * images load.
	 */
	TextureItem textureItem;
	ShapeItem shapeItem;
	private ImageView modeToggleImage;
	// place holders for image processing
	private EffectImageLoader firstEffectProcessor;
	private EffectImageLoader secondEffectProcessor;
	private EffectImageLoader previewEffectProcessor;
	private LinearLayout blendShapesContainer;
	private HomeFeatureLayout effectScrollLayout;
	private View blendShapesLayout, freeHandTopBar, effectLayout;
	private LinearLayout bottomIconsLayout;
	/**
	 * Passed to each new brush popup; it stays null until a drawing object has been selected.
	 */
	private BrushSettings brushSettings;
	private int brushSize;
	private int brushHardness;
	private int brushAngle;
	private int brushAlpha;
	private int brushShape;
	/**
	 * X offset handed to the blender view with the chosen shape; the click handler in
	 * populateBlendShapes sets it per shape.
	 */
	private int shapePosition;

	/**
	 * RGB_565 has no alpha channel, and dithering softens its reduced color depth. setScaled
	 * decides whether the decoder applies density scaling. Any exception is logged and null is
	 * returned.
	 */
	private Bitmap decodeResourceBitmap(int res, boolean setScaled) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			if (setScaled) {
				options.inScaled = true;
			} else {
				options.inScaled = false;
			}

			bitmap = BitmapFactory.decodeResource(getResources(), res, options);
		} catch (Exception e) {
			Log.v("ERROR", e.toString());
		}
		return bitmap;
	}

	/**
	 * Display.getSize is missing on older platforms and throws NoSuchMethodError when called, so
	 * the catch falls back to the deprecated width and height getters.
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * An AsyncTask can be executed only once, so each save creates a new task.
	 */
	private void saveBitmapAsync(Bitmap b) {
		new SaveImageTask(b).execute();
	}

	/**
	 * Shows the saving dialog on the UI thread, crops and writes the bitmap on the worker thread,
	 * then reports the outcome and recycles the bitmap. The saved flag is written in
	 * doInBackground and read in onPostExecute.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {

		boolean saved = false;
		Bitmap bitmap;

		public SaveImageTask(Bitmap b) {
			bitmap = b;
		}

		@Override
		protected void onPreExecute() {
			savingDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			savingDialog.dismiss();
			// On success an available ad is shown in place of the success toast.
			if (saved) {

				if (AdManager.isAdAvailable(getApplication())) {
					AdManager.showAd();

				} else {
					Toast.makeText(
							StickerActivity.this,
							getString(R.string.image_Saved_can_view_and_share_from_your_creation),
							Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(
						StickerActivity.this,
						getString(R.string.unable_to_Save_image_check_disk),
						Toast.LENGTH_LONG).show();
			}
			// The task owns the bitmap it holds, which after cropping is the cropped copy, and
			// releases it once the outcome is shown.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A bitmap that was already recycled is skipped, so saved stays false and the failure
			// toast appears.
			if (!bitmap.isRecycled()) {
				// Cropping runs before writing, so the saved PNG has no fully transparent border.
				bitmap = cropToContent(bitmap);
				try {
					File f = saveBitmapToFile(bitmap);
					// saveBitmapToFile returns null when compression or writing fails. A
					// FileNotFoundException, for example when the folder cannot be created, also
					// leaves saved false.
					if (f != null) {
						saved = true;

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Decodes the file at full size and centers it in the view. For example, a 1080-wide view and
	 * a 400-wide bitmap give x = 540 - 200 = 340. A bitmap larger than the view gives a negative
	 * offset. If decoding returns null, nothing is added.
	 */
	private void addStickerFromFile(String imgPath) {

		// create bitmap for adding sticker
		Bitmap stickerBitmap = BitmapFactory.decodeFile(imgPath);

		if (stickerBitmap != null) {
			EditableItem bitmapSticker = new EditableItem(stickerBitmap,
					getResources());

			blenderView.addObject(bitmapSticker);
			int x = blenderView.getWidth() / 2 - stickerBitmap.getWidth() / 2;
			int y = blenderView.getHeight() / 2
					- stickerBitmap.getHeight() / 2;

			int[] position = { x, y };

			blenderView.applyResources(this, true, position);
		}
	}

	/**
	 * The path is the external storage root, then the image_path string, then a timestamp name.
	 * Returns null if the bitmap was already recycled or the image could not be written.
	 */
	private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {

		// No separator is added between the parts, so the image_path string supplies the slashes
		// around its folder names.
		String fullpath = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path) + createTimestampFileName();
		File file = new File(fullpath);
		// The mkdirs result is ignored; if the folders are missing, the FileOutputStream
		// constructor throws FileNotFoundException to the caller.
		file.getParentFile().mkdirs();

		FileOutputStream fOut = new FileOutputStream(file);

		try {
			if (!bitmap.isRecycled()) {
				// PNG is lossless, so Bitmap.compress ignores the quality value 90.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
					file = null;
				}
				// Closing here lets flush or close errors reach the IOException catch;
				// closeQuietly in finally covers the other paths.
				fOut.flush();
				fOut.close();
			} else {
				file = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			StreamUtils.closeQuietly(fOut);
		}

		return file;

	}

	/**
	 * The pattern gives fourteen digits down to the second plus ".png", so two saves within one
	 * second get the same name and the later write replaces the earlier file.
	 */
	public static String createTimestampFileName() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(date) + ".png";
	}

	/**
	 * Shrinks the bitmap to the box around every pixel whose ARGB value is not 0, so fully
	 * transparent margins are dropped. On an all-transparent bitmap firstX stays at the width and
	 * lastX at 0, the sizes come out below 1, and the input is returned unchanged.
	 */
	private Bitmap cropToContent(Bitmap bitmap) {

		int firstX = bitmap.getWidth();
		int firstY = bitmap.getHeight();
		int lastX = 0, lastY = 0;

		// Calls getPixel once per pixel, so the cost grows with width times height; it runs on the
		// save task's worker thread.
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
					if (firstY > y)
						firstY = y;
					if (lastY < y)
						lastY = y;
					if (firstX > x)
						firstX = x;
					if (lastX < x)
						lastX = x;
				}
			}
		}

		// The bounds are inclusive, hence the + 1. For example, content spanning x 10 to 29 gives
		// a width of 29 - 10 + 1 = 20.
		int subWidth = lastX - firstX + 1;
		int subHeight = lastY - firstY + 1;
		if (subWidth > 0 && subHeight > 0)
			bitmap = Bitmap.createBitmap(bitmap, firstX, firstY, subWidth,
					subHeight);

		return bitmap;

	}

	/**
	 * Called only from the layout callback after both images have loaded, when the blender view
	 * has been laid out.
	 */
	private void initBlendShapes() {

		blendShapesLayout = findViewById(R.id.layoutBlendShapes);
		blendShapesContainer = (LinearLayout) findViewById(R.id.containerBlendShapes);
		populateBlendShapes();

	}

	/**
	 * Inflates one item per entry in CollageAssets.blendShapeIcons. Each item's id is its index
	 * plus 1000, so the click handler recovers the index by subtracting 1000; for example, id 1002
	 * maps to icon 2.
	 */
	private void populateBlendShapes() {

		// inflating the view
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		for (int count = 0; count < CollageAssets.blendShapeIcons.length; count++) {
			RelativeLayout blendShapeLayout = (RelativeLayout) inflater.inflate(
					R.layout.layout_item_blend_shape, null);
			blendShapeLayout.setId(count + 1000);
			// Set to the clip center on every pass; the real value for a shape is chosen when its
			// item is clicked.
			shapePosition = blenderView.clipBounds.centerX();

			blendShapeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Falls back to the wave shape for an icon that matches no case below.
					int shapeId = R.drawable.shape_wave_2;

					switch (CollageAssets.blendShapeIcons[view
							.getId() - 1000]) {
					// Circular, line and wave shapes pass the clip area's center x as the
					// shape's x offset; the others pass its left edge.
					case R.drawable.ic_circular:
						shapeId = R.drawable.shape_circular_4;
						shapePosition = blenderView.clipBounds.centerX();
						break;

					case R.drawable.ic_creative:
						shapeId = R.drawable.shape_creative;
						shapePosition = blenderView.clipBounds.left;
						break;

					case R.drawable.ic_diamond:
						shapeId = R.drawable.shape_diamond;
						shapePosition = blenderView.clipBounds.left;
						break;

					case R.drawable.ic_flower:
						shapeId = R.drawable.shape_flower;
						shapePosition = blenderView.clipBounds.left;
						break;

					case R.drawable.ic_line:
						shapeId = R.drawable.shape_line_3;
						shapePosition = blenderView.clipBounds.centerX();
						break;

					case R.drawable.ic_star:
						shapeId = R.drawable.shape_star;
						shapePosition = blenderView.clipBounds.left;
						break;

					case R.drawable.ic_wave:
						shapeId = R.drawable.shape_wave_2;
						shapePosition = blenderView.clipBounds.centerX();
						break;
					}

					// Shape id and offset are both set before the redraw, so the view never draws
					// a new shape at the old offset.
					blenderView.setShapeId(shapeId);
					blenderView.setShapePosition(shapePosition);
					blenderView.invalidate();

				}
			});

			// setting the shape icon
			((ImageView) blendShapeLayout.findViewById(R.id.imageViewCategoryIcon))
					.setImageResource(CollageAssets.blendShapeIcons[count]);
			// adding the button to container layout
			blendShapesContainer.addView(blendShapeLayout);
		}

	}

	
	/**
	 * Builds effect processors for both full images at display size and a thumbnail processor for
	 * previews, then hands the preview, lock icon, names, size and effect specs to the effect
	 * strip. onCreate calls it even when the images failed to load.
	 */
	private void setupEffectViews() {

		
		Point size = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay());
		firstEffectProcessor = new EffectImageLoader(getApplicationContext(),
				0, size.x, size.y, bitmapFirst);
		secondEffectProcessor = new EffectImageLoader(getApplicationContext(),
				0, size.x, size.y, bitmapSecond);

		Point maxSize = new Point(size);
		// copy the effect names into a list
	
		ArrayList<String> effectNames = new ArrayList<String>();
		// Names are copied in array order, so position n in the strip shows effectNames[n].
		for (int count = 0; count < ColorEffectConfig.effectNames.length; count++) {
			effectNames.add(ColorEffectConfig.effectNames[count]);
		}
	

		

		// load list into view
		effectScrollLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
		effectScrollLayout.setOnItemLockedListener(this);

		// load the resources for locking the item
		Bitmap lockIcon = decodeResourceBitmap(R.drawable.ic_transparent, false);
		Bitmap previewBitmap = ThumbnailUtils.extractThumbnail(bitmapFirst, 100,
				100);
		previewEffectProcessor = new EffectImageLoader(
				getApplicationContext(), 0, 100, 100, previewBitmap);
		effectScrollLayout.initialize(getApplicationContext(), previewEffectProcessor,
				previewBitmap, lockIcon, effectNames, maxSize,
				ColorEffectConfig.effectSpecs);

	}
	
	public void showBrushSizePopup() {
		// A popup that is shown is kept, so the check below closes it.
		if (brushSizePopup == null || !brushSizePopup.isShown()) {
			// A new dialog is built each time it opens, so it starts from the saved color and the
			// current brushSettings. Both callbacks make the container unclickable again, and OK
			// also stores the chosen color.
			brushSizePopup = new ColorPickerDialog(
					StickerActivity.this,
					ColorPreferences.getColor(this), true,
					new ColorPickerDialog.ColorPickerListener() {

						@Override
						public void onCancel(ColorPickerDialog dialog) {

							colorContainer.setClickable(false);

						}

						@Override
						public void onOk(ColorPickerDialog dialog, int color) {
						
							ColorPreferences.saveColor(StickerActivity.this, color);
							colorContainer.setClickable(false);
						}
					}, StickerActivity.this, brushSettings);
		}
		// Toggles the popup: its view is added to colorContainer and shown, or removed and hidden.
		// colorContainer is first assigned here, and onBackPressed touches it only while the popup
		// is shown.
		if (!brushSizePopup.isShown()) {
			colorView = brushSizePopup.getView();
			colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
			colorContainer.addView(colorView);
			brushSizePopup.show();
			colorContainer.setClickable(true);
		} else {
			colorContainer.removeView(colorView);
			brushSizePopup.hide();
		}
	}
	
	@Override
	public void onEffectSelected(int imgPosition) {
		// imgPosition indexes ColorEffectConfig.effectSpecs directly, so the layout's item order
		// must match that array.
		ColorEffectConfig.EffectSpec param = ColorEffectConfig.effectSpecs[imgPosition];
		
		// Each selection starts a new task.
		new ApplyEffectTask().execute(param);

	
	}
	
	/**
	 * Applies one effect spec to both full images off the UI thread, so the two halves of the
	 * blend stay matched, then redraws the view.
	 */
	class ApplyEffectTask extends AsyncTask<ColorEffectConfig.EffectSpec, Void, Void> {

		@Override
		protected Void doInBackground(ColorEffectConfig.EffectSpec... params) {
			ColorEffectConfig.EffectSpec param = params[0];
			// With a photo that failed to load there are no items to apply the effect to.
			if (textureItem == null) {
				return null;
			}
			// Each processor's result replaces the item's bitmap; both calls pass the same spec
			// and the argument "0".
			textureItem.setBitmap(firstEffectProcessor.applyEffect(
					param, "0"));
			shapeItem.setBitmap(secondEffectProcessor.applyEffect(param
					, "0"));
			return null;
		}

		@Override
		protected void onPreExecute() {
			effectProgressDialog = new ProgressDialog(StickerActivity.this);
			effectProgressDialog.setMessage(getString(R.string.please_wait));
			// Not cancellable, so the back key cannot dismiss it while the effect is running.
			effectProgressDialog.setCancelable(false);
			effectProgressDialog.show();

		}

		@Override
		protected void onPostExecute(Void result) {
			if (effectProgressDialog != null) {
				effectProgressDialog.dismiss();
			}
			blenderView.invalidate();
		}

	}

	
	/**
	 * Hands the object to the view as the active brush. The cast means any object that is not a
	 * BrushStroke throws here. Its size, hardness, angle (truncated to int), alpha and shape go
	 * into a new BrushSettings that the next brush popup uses.
	 */
	@Override
	public void onDrawingObjectSelected(Object obj) {
		// make this object the selected one
		if (obj != null) {

			blenderView.setDrawingObject(obj);

			drawingObject = (BrushStroke) obj;
			brushSize = drawingObject.getSize();
			brushHardness = drawingObject.getHardness();

			brushAngle = (int) drawingObject.getBrushAngle();
			brushAlpha = drawingObject.getAlpha();
			brushShape = drawingObject.getShape();

			brushSettings = new BrushSettings();

			brushSettings.setSize(brushSize);
			brushSettings.setHardness(brushHardness);
			brushSettings.setBrushAngle(brushAngle);
			brushSettings.setAlpha(brushAlpha);
			brushSettings.setShape(brushShape);

		}
	}

	/**
	 * Walks blenderView.images in order and opens the options dialog for the first EditableItem
	 * that contains the touch point; the break stops the search there.
	 */
	@Override
	public void onTap(Object object, TouchTracker.TouchPoint touchPoint) {

		if (object != null) {

			// find the EditableItem under the touch point and show its options
			// dialog
			for (final Object image : blenderView.images) {

				if (image instanceof EditableItem) {
					if (((EditableItem) image).contains(
							touchPoint.getX(), touchPoint.getY())) {

						AlertDialog.Builder alert = new AlertDialog.Builder(
								this);
						alert.setTitle(R.string.choose_your_option);
						alert.setItems(getResources().getStringArray(
								R.array.Options1),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Only the first option acts, removing the item; selecting
										// any other entry just closes the dialog.
										if (which == 0)
											if (image instanceof EditableItem) {
												blenderView
														.removeObject(image);

												blenderView.invalidate();
											}
									}
								});

						alert.create().show();
						break;
					}
				}
			}
		}
	}

	// handles the results of the image, draw, sticker and text screens
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code marks this activity's own result as
		// cancelled. The image and draw cases read the shared ColorEffectConfig.resultBitmap, not
		// the intent, which only has to be non-null.
		try {
			if (resultCode == RESULT_OK) {

				switch (requestCode) {

				case imageRequestCode:
					try {
						if (resultCode == RESULT_OK) {
							if (data != null) {
								if (ColorEffectConfig.resultBitmap != null
										&& !ColorEffectConfig.resultBitmap.isRecycled()) {
									textureItem
											.setBitmap(ColorEffectConfig.resultBitmap);
									blenderView.invalidate();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case drawRequestCode:

					try {
						if (resultCode == RESULT_OK) {
							if (data != null) {
								if (ColorEffectConfig.resultBitmap != null
										&& !ColorEffectConfig.resultBitmap
												.isRecycled()) {
									shapeItem
											.setBitmap(ColorEffectConfig.resultBitmap);
									blenderView.invalidate();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

					break;

				// this case is from the sticker activity which get the result
				// from sticker library
				case stickerRequestCode:
					try {
						// A null intent throws here, and the catch below absorbs it.
						ArrayList<String> stickerPaths = data
								.getStringArrayListExtra("StickerpathList");

						if (stickerPaths != null) {
							for (int i = 0; i < stickerPaths.size(); i++) {
								// loadImageSync blocks the main thread, so each sticker in the
								// list adds delay before the single redraw after the loop.
								Bitmap stickerBitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance()
										.loadImageSync(stickerPaths.get(i));

								if (stickerBitmap != null) {
									EditableItem bitmapSticker = new EditableItem(
											stickerBitmap, getResources());
									blenderView.addObject(bitmapSticker);
									// Centered the same way as in addStickerFromFile.
									int x = blenderView.getWidth() / 2
											- stickerBitmap.getWidth() / 2;
									int y = blenderView.getHeight() / 2
											- stickerBitmap.getHeight() / 2;

									int[] position = { x, y };

									blenderView.applyResources(this, true,
											position);
								}

							}
							blenderView.invalidate();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;

				case textRequestCode:

					try {
						if (resultCode == RESULT_OK) {
							if (data != null) {
								String textPath = data
										.getStringExtra("textimgurl");
								if (textPath != null) {

									addStickerFromFile(textPath);
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}

			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the topmost open layer first, checked in this order: brush popup, free-hand bar
	 * (leaving draw mode with a slide animation), effect strip, blend-shape strip. Only when none
	 * is shown does it show an available ad and leave.
	 */
	@Override
	public void onBackPressed() {
		if (brushSizePopup != null && brushSizePopup.isShown()) {

			colorContainer.removeView(colorView);
			colorContainer.setClickable(false);

			brushSizePopup.hide();
		} else if (freeHandTopBar.isShown()) {
			blenderView.setFreeHandDrawMode(false);
			freeHandTopBar.setVisibility(android.view.View.GONE);
			freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.top_to_bottom_anim));
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
		} else if (effectLayout.isShown()) {
			effectLayout.setVisibility(android.view.View.GONE);
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
		} else if (blendShapesLayout.isShown()) {
			blendShapesLayout.setVisibility(android.view.View.GONE);
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
		} else {
			if (AdManager.isAdAvailable(getApplication())) {
				AdManager.showAd();
			}
			super.onBackPressed();
		}
	}

	// handles the click events of this activity's buttons
	@Override
	public void onClick(View v) {
		// Undo and redo switch the view into free-hand mode before acting. Done leaves that mode
		// and brings back the bottom bar.
		switch (v.getId()) {

		case R.id.imageViewBrushSize:

			showBrushSizePopup();
			break;

		case R.id.imageViewUndoClick:

			blenderView.setFreeHandDrawMode(true);
			blenderView.undo();
			break;

		case R.id.imageViewRedoClick:

			blenderView.setFreeHandDrawMode(true);
			blenderView.redo();
			break;

		case R.id.imageViewDoneClick:

			blenderView.setFreeHandDrawMode(false);
			if (freeHandTopBar.isShown()) {
				freeHandTopBar.setVisibility(android.view.View.GONE);
			}
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
			break;

		case R.id.imageViewBlendShapesDone:
			blendShapesLayout.setVisibility(android.view.View.GONE);
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
			break;
		}

	}

	/**
	 * Shape mode is turned off first. The sticker screen receives this app's drawables for its
	 * back button, done button and top bar, and its paths return under stickerRequestCode.
	 */
	public void onClickAddSticker(View v) {
		blenderView.setShapeModeEnabled(false);

		Intent intent = new Intent(this, StickerCategoryActivity.class);
		intent.putExtra("back_button", R.drawable.ic_back);
		intent.putExtra("done_button", R.drawable.ic_done);
		intent.putExtra("top_bar", R.drawable.bg_topbar);
		startActivityForResult(intent, stickerRequestCode);

	}

	/**
	 * The text screen is opened with ads, the tutorial and the purchased flag off, and returns an
	 * image path under textRequestCode.
	 */
	public void onClickAddText(View v) {
		blenderView.setShapeModeEnabled(false);

		Intent intent = new Intent(this, TextArtLibActivity.class);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_SHOW_ADS, false);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_BACK_BUTTON, R.drawable.ic_back);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_DONE_BUTTON, R.drawable.ic_done);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_TOP_BAR, R.drawable.bg_subtabs);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_IS_PURCHASED, false);
		intent.putExtra(com.km.textartlib.TextArtExtras.EXTRA_SHOW_TUTORIAL, false);
		startActivityForResult(intent, textRequestCode);

	}

	public void onClickBack(View v) {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		finish();
	}

	/**
	 * Flips the view's shape mode and swaps the icon: toggle_blend while shape mode is on,
	 * toggle_photo while it is off.
	 */
	public void onClickChangeMode(View v) {

		if (blenderView.getShapeMode()) {
			modeToggleImage.setImageResource(R.drawable.toggle_photo);
			blenderView.setShapeMode(false);
		} else {
			modeToggleImage.setImageResource(R.drawable.toggle_blend);
			blenderView.setShapeMode(true);
		}
	}

	/**
	 * Enters draw mode and toggles the brush popup, so a popup that is already open closes. It
	 * also swaps the bottom bar for the free-hand bar.
	 */
	public void onClickDraw(View v) {

		blenderView.setFreeHandDrawMode(true);
		showBrushSizePopup();
		bottomIconsLayout.setVisibility(android.view.View.GONE);
		freeHandTopBar.setVisibility(android.view.View.VISIBLE);

	}

	public void onClickShapeBlend(View v) {

		blendShapesLayout.setVisibility(android.view.View.VISIBLE);
		bottomIconsLayout.setVisibility(android.view.View.GONE);

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_effect);
		// The sticker results are decoded with Universal Image Loader, which needs its configuration first.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getApplicationContext()));
		final Intent intent = getIntent();

		// initialize the saving dialog
		savingDialog = new ProgressDialog(this);
		savingDialog.setMessage(getString(R.string.saving_image));
		savingDialog.setCancelable(false);

		freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
		modeToggleImage = (ImageView) findViewById(R.id.imgViewChangeMode);
		modeToggleImage.setImageResource(R.drawable.toggle_blend);

		bottomIconsLayout = (LinearLayout) findViewById(R.id.layoutBottomIcons);
		bottomIconsLayout.setVisibility(android.view.View.VISIBLE);

		blenderView = (ShapeBlenderView) findViewById(R.id.shapeBlenderView);
		effectLayout = findViewById(R.id.layoutscrollcontainer);
		blenderView.setOnTapListener(StickerActivity.this);
		// Images are decoded at the blender view's width and height, which are known only after
		// layout. The listener removes itself so this work runs only once.
		blenderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						blenderView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						if (intent != null) {

							// The list must hold at least two paths; fewer makes get(1) throw.
							imagePaths = getIntent().getStringArrayListExtra(
									"arrayImage");

							bitmapFirst = ImageLoader.load(
									StickerActivity.this,
									blenderView.getWidth(),
									blenderView.getHeight(), true, null,
									imagePaths.get(0));

							bitmapSecond = ImageLoader.load(
									StickerActivity.this,
									blenderView.getWidth(),
									blenderView.getHeight(), true, null,
									imagePaths.get(1));

						}

						// If either image fails to load, no items are created and both sticker
						// fields stay null, yet the effect views are still set up below; applying
						// an effect then changes nothing.
						if (bitmapFirst != null && bitmapSecond != null) {
							// A square image is fitted into a box one clip width wide; any other
							// image into a box twice that. With a clip width of 500, a square
							// photo fits 500 by 500 and a 3000 by 2000 photo fits a 1000 by 1000
							// box.
							if (bitmapSecond.getWidth() == bitmapSecond
									.getHeight()) {
								bitmapSecond = BitmapScaler
										.scaleBitmap(
												bitmapSecond,
												blenderView.clipBounds.width(),
												blenderView.clipBounds.width(),
												BitmapScaler.ScaleMode.FIT);
							} else {
								bitmapSecond = BitmapScaler
										.scaleBitmap(bitmapSecond,
												blenderView.clipBounds.width() * 2,
												blenderView.clipBounds.width() * 2,
												BitmapScaler.ScaleMode.FIT);
							}

							if (bitmapFirst.getWidth() == bitmapFirst
									.getHeight()) {
								bitmapFirst = BitmapScaler.scaleBitmap(bitmapFirst,
										blenderView.clipBounds.width(),
										blenderView.clipBounds.width(),
										BitmapScaler.ScaleMode.FIT);
							} else {
								bitmapFirst = BitmapScaler.scaleBitmap(bitmapFirst,
										blenderView.clipBounds.width() * 2,
										blenderView.clipBounds.width() * 2,
										BitmapScaler.ScaleMode.FIT);
							}

							initBlendShapes();

							// The shape item is added before the texture item, and both are placed
							// at the clip area's top-left corner.
							shapeItem = new ShapeItem(
									bitmapSecond, getResources());
							blenderView.addObject(shapeItem);
							int position2[] = {
									blenderView.clipBounds.left,
									blenderView.clipBounds.top };
							blenderView.applyResources(StickerActivity.this,
									true, position2);

							textureItem = new TextureItem(bitmapFirst,
									getResources());
							blenderView.addObject(textureItem);

							int position1[] = {
									blenderView.clipBounds.left,
									blenderView.clipBounds.top };
							blenderView.applyResources(StickerActivity.this,
									true, position1);
							// Matches the fallback shape in the blend-shape click handler, so the
							// first shape shown is the wave.
							blenderView.setShapeId(R.drawable.shape_wave_2);

							// default red brush for free hand drawing
							FeatherBrush currentBrush = new FeatherBrush();
							currentBrush.setColor(Color.RED);
							currentBrush.setSize(15.0f);
							currentBrush.setHardness(15.0f);
							currentBrush.setStyle(BrushType.FEATHER);
							currentBrush.setAlpha(Color.alpha(Color.RED));
							blenderView.setDrawingObject(currentBrush);
							blenderView.invalidate();

						}
						setupEffectViews();

					}
				});

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

	}

	/**
	 * Stops the preview processor and recycles both images and the shared resultBitmap.
	 * resultBitmap is also cleared, so no other screen can reuse it after this one closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewEffectProcessor != null) {
			previewEffectProcessor.stop();
		}
		if (ColorEffectConfig.resultBitmap != null) {
			ColorEffectConfig.resultBitmap.recycle();
			ColorEffectConfig.resultBitmap = null;
		}
		if (bitmapFirst != null) {
			bitmapFirst.recycle();
			bitmapFirst = null;
		}
		if (bitmapSecond != null) {
			bitmapSecond.recycle();
			bitmapSecond = null;
		}
		System.gc();
	}

	/**
	 * Toggles the effect strip and shows the bottom bar only while the strip is hidden.
	 */
	public void onEffectClick(View v) {
		if (effectLayout.isShown()) {
			effectLayout.setVisibility(android.view.View.GONE);
			bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
		} else {
			effectLayout.setVisibility(android.view.View.VISIBLE);
			bottomIconsLayout.setVisibility(android.view.View.GONE);

		}

	}

	public void onEffectDoneClicked(View v) {
		effectLayout.setVisibility(android.view.View.GONE);
		bottomIconsLayout.setVisibility(android.view.View.VISIBLE);
	}

	public void onSave(View v) {
		try {
			// keeps the checked catch below reachable
			if (false) {
				throw (FileNotFoundException) null;
			}
			// The view's final bitmap is passed to the save task, which crops it, writes it and
			// recycles it.
			saveBitmapAsync(blenderView.getFinalBitmap());
		} catch (FileNotFoundException e) {

			String msg = getString(R.string.unable_to_Save_collage_please_check_disk);
			Toast.makeText(StickerActivity.this, msg, Toast.LENGTH_LONG)
					.show();
		}

	}
}
