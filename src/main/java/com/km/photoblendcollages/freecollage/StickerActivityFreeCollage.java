/*
 * Hosts a free-form collage editor: a StickerViewFreeCollage canvas drawn over a tiled background
 * texture, onto which photos, cut-outs, stickers, text images and freehand brush strokes are
 * placed. Toolbar clicks in onClick start the gallery, cut, edit, sticker and text screens with
 * startActivityForResult. onActivityResult turns their results into either the imagePaths list,
 * which the background ImageLoadTask decodes onto the canvas, or bitmaps added at once. A
 * horizontal strip lists earlier cut photos read from the editor's output directory, and tapping
 * one adds it to the canvas. Saving renders the canvas into a bitmap, trims fully transparent
 * borders and writes a timestamped PNG on a background task. Back presses close whichever panel is
 * open, in a fixed order, before leaving the screen.
 */
package com.km.photoblendcollages.freecollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.drawonphotolib.BrushController;
import com.km.drawonphotolib.brushes.BrushStroke;
import com.km.drawonphotolib.brushes.FeatherBrush;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.loader.ImageLoader;
import com.km.photoblendcollages.freecollage.model.CollageAssets;
import com.km.photoblendcollages.freecollage.model.CutItem;
import com.km.photoblendcollages.freecollage.model.FrameItem;
import com.km.photoblendcollages.freecollage.model.StickerItem;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.FreeCollageListener;
import com.km.photoblendcollages.freecollage.util.RoundedImageView;
import com.km.photoblendcollages.screens.CutActivity;
import com.km.photoblendcollages.screens.EditActivity;
import com.km.photoblendcollages.util.BitmapDecoder;
import com.km.photoblendcollages.util.ColorPreferences;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.ModifiedTimeComparator;
import com.km.photoblendcollages.util.PhotoFile;
import com.km.photoblendcollages.util.StreamUtils;
import com.km.textartlib.TextArtKeys;
import com.km.textartlib.TextArtLibActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

/**
 * Acts as the click handler for the toolbar views, as the brush-style listener, and as the tap
 * listener of the canvas. Long-pressing a canvas item brings up a delete confirmation.
 */
public class StickerActivityFreeCollage extends Activity implements
		OnClickListener, BrushStyleListener, StickerViewFreeCollage.OnTapListener {
	/**
	 * The collage canvas. Every add, place, undo, redo and export step in this class goes through
	 * it.
	 */
	private StickerViewFreeCollage stickerView;

	/**
	 * Shown by ImageLoadTask.onPreExecute and dismissed in its onPostExecute, so it covers each
	 * batch of photos being decoded.
	 */
	private ProgressDialog waitDialog = null;
	private LinearLayout bottomBar;
	private View topBarFreeHand;
	private LinearLayout cutPhotosScroll;

	// Screen size and the current texture's drawable id
	private Point screenSize;
	/**
	 * Drawable id of the texture now behind the canvas. It is set at start-up and on each texture
	 * tap, and passed to the text screen as its hint resource.
	 */
	private int currentTextureId;

	// Brush settings
	private int brushColor;
	/**
	 * These brush fields are copied from the stroke picked in onObjectSelected and are then packed
	 * into brushState.
	 */
	private int brushAlpha;
	private int brushSize;
	private int brushHardness;
	private int brushShape;
	private BrushStroke currentDrawing;
	/**
	 * Stays null until a stroke is selected. showBrushPanel passes it to the controller it builds,
	 * so a new controller starts from the last selected stroke's settings.
	 */
	private BrushSettings brushState;
	/**
	 * Created lazily by showBrushPanel. A controller that is open is closed there or by a back
	 * press instead of being rebuilt.
	 */
	public BrushController brushController;
	private View brushPanel;
	private RelativeLayout colorContainer;
	/**
	 * Static, so it is shared by every instance of this activity. onCreate sets it and creates the
	 * directory if it is absent.
	 */
	private static File collageDir;

	// List of image Paths for Image insertion
	ArrayList<String> imagePaths;

	private String title;

	private ArrayList<String> imageList;
	private ProgressDialog saveDialog;
	private Context activityContext;
	private ImageView toolsButton;
	private RelativeLayout hintLayout;
	public ImageLoader thumbnailLoader;
	private View textureOptions;

	private LinearLayout textureContainer;
	private ArrayList<String> fontNames = new ArrayList<String>();
	/**
	 * Request code for the text screen, handled by the textRequestCode case of onActivityResult.
	 */
	private final int textRequestCode = 1100;
	private boolean secondaryColorMode;
	/**
	 * Request code for the sticker picker. Its result carries a list of sticker paths under
	 * StickerpathList.
	 */
	private final int stickerRequestCode = 1001;
	/**
	 * Chooses where a gallery result (request 100) goes. When true it goes to CutActivity first;
	 * when false it is added directly. Open Image sets it false and Add Cut sets it true.
	 */
	boolean addCutMode = true;

	/**
	 * Returns one random element. An empty array makes nextInt(0) throw IllegalArgumentException.
	 */
	public static int pickRandom(int[] array) {
		return array[new Random().nextInt(array.length)];
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		// Tries Display.getSize first. On platforms where that method does not exist, the
		// NoSuchMethodError is caught and the older getWidth and getHeight fill the point.
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	public static String newFileName() {
		// Produces a 14-digit local timestamp, to the second, followed by .png. Two saves within
		// the same second therefore get the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date()) + ".png";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_free_collage);
		// The sticker results are decoded with Universal Image Loader, which needs its configuration first.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(getApplicationContext()));
		this.activityContext = this;
		saveDialog = new ProgressDialog(activityContext);
		saveDialog.setMessage(getString(R.string.saving_image));
		saveDialog.setCancelable(false);
		View v = this.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		Intent in = getIntent();
		if (in != null) {
			// title is later handed to the gallery as the only album to show.
			title = in.getStringExtra("titleKey");
			imageList = getIntent().getStringArrayListExtra("arrayImage");
			Log.v("test", "listImages: " + imageList);
		}
		// Cut and collage assets live under CollageAssets.dirPath, which is created here on first
		// use.
		collageDir = new File(CollageAssets.dirPath);

		if (!collageDir.exists())
			collageDir.mkdirs();
		this.toolsButton = ((ImageView) findViewById(R.id.imageViewShowToolSDialog));
		this.toolsButton.setVisibility(View.VISIBLE);
		hintLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);

		stickerView = ((StickerViewFreeCollage) findViewById(R.id.sticker));
		stickerView.setOnTapListener(this);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Saved colors come from the default shared preferences under color_1 and color_2, with
		// white as the default. In the primary branch, the stored color becomes the canvas draw
		// color.
		if (secondaryColorMode) {
			int secondaryColor = prefs.getInt("color_2", Color.WHITE);
			this.replaceLastImage(null, secondaryColor);
		} else {
			int primaryColor = prefs.getInt("color_1", Color.WHITE);
			stickerView.setDrawColor(primaryColor);
		}

		textureOptions = findViewById(R.id.teture_option);
		textureContainer = (LinearLayout) findViewById(R.id.containerTextures);
		addTextureCategories();
		textureOptions.setVisibility(View.GONE);

		bottomBar = ((LinearLayout) findViewById(R.id.layoutBottomBar));
		topBarFreeHand = findViewById(R.id.layouttopBarFreeHand);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// screenSize has to be set before initThumbnailViews and getTextureBitmap run, because
		// thumbnail taps and the texture bitmap are both sized from it.
		screenSize = getDisplaySize(wm.getDefaultDisplay());
		initThumbnailViews();
		// Backgrounds
		final int textureId = pickRandom(CollageAssets.textureIds);
		// A random texture is picked on each launch. Its id is kept so that texture taps and the
		// text screen see the current one.
		this.currentTextureId = textureId;
		final Bitmap textureBitmap = getTextureBitmap(textureId);

		stickerView.setTexture(textureBitmap);
		stickerView.invalidate();

		this.fontNames.clear();
		final String[] fonts = getResources().getStringArray(R.array.font_names);
		for (int i = 0; i < fonts.length; i++) {
			this.fontNames.add(fonts[i]);
		}

		waitDialog = new ProgressDialog(this);
		waitDialog.setTitle(getString(R.string.please_wait));
		waitDialog.setCancelable(false);
		waitDialog.setMessage(getString(R.string.creating_collage));

		// The list starts empty, so this first ImageLoadTask adds no items. It only shows and then
		// dismisses the wait dialog.
		imagePaths = new ArrayList<String>();
		// Load all images
		if (imagePaths != null) {
			new ImageLoadTask().execute();
		}

		// Default brush
		FeatherBrush featherBrush = new FeatherBrush();
		// Color.RED is opaque, so the alpha passed below is 255.
		featherBrush.setColor(Color.RED);
		// The default feather brush has size 15, hardness 15 and the default style, and is set as
		// the canvas drawing object before the user picks anything.
		featherBrush.setSize(15.0f);
		featherBrush.setHardness(15.0f);
		featherBrush.setStyle(BrushType.DEFAULT_STYLE);
		featherBrush.setAlpha(Color.alpha(Color.RED));
		stickerView.setDrawingObject(featherBrush);

		stickerView.invalidate();

		// An ad is shown on entry only if one is already loaded. Otherwise nothing happens.
		if (AdClient.isAdReady(getApplication())) {
			AdClient.showAd();
		}
	}

	private void replaceLastImage(String assetPath, int primaryColor) {
		Random random = new Random();
		// The random start point lies between a quarter of the screen and 100 pixels short of its
		// far edge. For a 1080-wide screen, minW is 270 and nextInt(710) gives x from 270 to 979.
		// The bound must be positive, so the screen has to be wider than about 134 pixels.
		int minW = (int) (screenSize.x * 0.25);
		int minH = (int) (screenSize.y * 0.25);
		int maxW = screenSize.x;
		int maxH = screenSize.y;

		int startX = minW + random.nextInt(maxW - minW - 100);
		int startY = minH + random.nextInt(maxH - minH - 100);
		Resources res = getResources();
		// Acts only when the topmost item, the last one in the image list, is a StickerItem.
		// Otherwise the call changes nothing.
		if (this.stickerView.getImages().size() > 0) {
			Object lastItem = this.stickerView.getImages().get(
					this.stickerView.getImages().size() - 1);
			if (lastItem instanceof StickerItem) {
				// A color of 0 and a null path both mean "keep the sticker's current value".
				if (primaryColor == 0) {
					primaryColor = ((StickerItem) lastItem).getColor();
				}
				if (assetPath == null) {
					assetPath = ((StickerItem) lastItem).getPath();
				}
				String name = ((StickerItem) lastItem).getName();
				String hexColor = toHexColor(primaryColor);
				int rotation = (int) ((StickerItem) lastItem).getRotation();
				CutItem.Snapshot snapshot = ((StickerItem) lastItem).getSnapshot();
				// The old sticker is taken out and an equivalent one is built with the new color.
				// Name, path and rotation carry over, and the hex form comes from toHexColor.
				this.stickerView.getImages().remove(lastItem);
				StickerItem item = new StickerItem(name, assetPath, rotation,
						primaryColor, hexColor, res, this.getBaseContext());
				// The rebuilt sticker is flipped on both axes before it is placed.
				item.setFlipHorizontal(true);
				item.setFlipVertical(true);
				this.stickerView.addItem(item);

				// A 100 by 50 box whose bottom-left corner is the random start point is passed as
				// the placement target.
				RectF currentPosition = new RectF(startX, startY - 50, startX + 100, startY);

				this.stickerView.placeItem(this, currentPosition);
				// The snapshot is restored after placement, so the saved state of the old sticker
				// applies to the new one.
				if (snapshot != null) {
					item.restoreSnapshot(snapshot);
				}
				this.stickerView.invalidate();
			}
		}

	}

	/**
	 * Formats as 8-digit uppercase ARGB, e.g. 0xFFFF0000 becomes "#FFFF0000".
	 */
	private String toHexColor(int primaryColor) {
		return String.format("#%08X", primaryColor);
	}

	private void addCutPhotoThumbnails(ArrayList<PhotoFile> pathList) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// One thumbnail per file, appended in the order the list arrives, which is the
		// ModifiedTimeComparator order from loadCutPhotos.
		for (int i = 0; i < pathList.size(); i++) {
			final RelativeLayout thumbnailItem = (RelativeLayout) inflater
					.inflate(R.layout.layout_paste_item, null);
			// The view id is just the list index. The click handler finds the file through the
			// tag, which holds the path.
			thumbnailItem.setId(i);
			thumbnailItem.setTag(pathList.get(i).getPath());
			thumbnailItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// On tap, the file is decoded within the screen size and added as a
					// non-selectable CutItem. The strip is hidden and the tools button shown
					// again, even when decoding fails.
					BitmapDecoder decoder = new BitmapDecoder(
							StickerActivityFreeCollage.this, screenSize.x,
							screenSize.y);
					cutPhotosScroll.setVisibility(View.GONE);
					StickerActivityFreeCollage.this.toolsButton
							.setVisibility(View.VISIBLE);
					String path = (String) v.getTag();
					if (!TextUtils.isEmpty(path)) {
						Bitmap loadedBitmap = decoder.decode(path, true);
						Resources resources = getResources();
						if (loadedBitmap != null) {
							CutItem item = new CutItem(loadedBitmap,
									resources);
							item.setPath(path);
							item.setSelectable(false);
							stickerView.addItem(item);
							// A null rectangle lets the canvas pick the position itself.
							stickerView.placeItem(getBaseContext(), null);
							stickerView.invalidate();
						}
					}
				}
			});
			ImageView imageViewCategoryIcon = (ImageView) thumbnailItem
					.findViewById(R.id.imageViewCategoryIcon);
			// Thumbnails are loaded at 150 by 150 by the loader set up in initThumbnailViews.
			thumbnailLoader.display(pathList.get(i).getPath(),
					imageViewCategoryIcon);
			((LinearLayout) findViewById(R.id.linear_layout_cut_photos))
					.addView(thumbnailItem);
		}
	}

	private void addCutPhotoThumbnail(String path) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final RelativeLayout thumbnailItem = (RelativeLayout) inflater
				.inflate(R.layout.layout_paste_item, null);
		// Used for a freshly cut or edited photo. Its id comes from the path's hash, since there
		// is no list index.
		thumbnailItem.setId(path.hashCode());
		thumbnailItem.setTag(path);
		thumbnailItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapDecoder decoder = new BitmapDecoder(
						StickerActivityFreeCollage.this, screenSize.x,
						screenSize.y);
				cutPhotosScroll.setVisibility(View.GONE);
				StickerActivityFreeCollage.this.toolsButton
						.setVisibility(View.VISIBLE);
				String path = (String) v.getTag();
				if (!TextUtils.isEmpty(path)) {
					Bitmap loadedBitmap = decoder.decode(path, true);
					Resources resources = getResources();
					if (loadedBitmap != null) {
						FrameItem item = new FrameItem(loadedBitmap,
								resources);
						stickerView.addItem(item);
						// Centers the bitmap in the canvas. For a 1080x1600 view and a 400x300
						// bitmap the top-left is (340, 650). A bitmap larger than the view gives
						// negative coordinates.
						int[] location = { stickerView.getWidth() / 2 - loadedBitmap.getWidth() / 2, stickerView.getHeight() / 2 - loadedBitmap.getHeight() / 2 };
						stickerView.positionItem(StickerActivityFreeCollage.this, true, location);
						stickerView.invalidate();
					}
				}
			}
		});
		ImageView imageViewCategoryIcon = (ImageView) thumbnailItem
				.findViewById(R.id.imageViewCategoryIcon);
		thumbnailLoader.display(path, imageViewCategoryIcon);
		LinearLayout cutPhotosList = (LinearLayout) findViewById(R.id.linear_layout_cut_photos);
		// Inserted at position 0, so the newest cut appears at the start of the strip.
		cutPhotosList.addView(thumbnailItem, 0);
	}

	private void initThumbnailViews() {
		// Thumbnail loader for the cut-photo strip, at 150 by 150. cutPhotosScroll is bound here,
		// and the directory scan starts in the background.
		thumbnailLoader = new ImageLoader(this, 150, 150);
		cutPhotosScroll = (LinearLayout) findViewById(R.id.horizontalscrollLayout);
		this.loadCutPhotos();
	}

	private Bitmap loadScaledBitmap(String path) throws FileNotFoundException {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int reqWidth, reqHeight;
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		File f = new File(path);

		// The first pass reads only the image dimensions, without allocating pixels. The stream is
		// closed before the file is opened again for the real decode.
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		FileInputStream boundsStream = new FileInputStream(f);
		BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
		StreamUtils.closeQuietly(boundsStream);

		// rotationAngle is reset on each call. An IOException while reading EXIF, or an
		// orientation other than 90, 180 or 270, leaves it at 0 and the image unrotated.
		rotationAngle = 0;
		try {
			ExifInterface ei = new ExifInterface(path);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotationAngle = 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotationAngle = 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotationAngle = 270;
			}
			Log.v("KM", "Angle =" + rotationAngle);
		} catch (IOException e) {
		}

		// The target is a square whose side is the shorter display side, e.g. 1080 on a 1080x1920
		// display.
		reqWidth = width < height ? width : height;

		reqHeight = reqWidth;

		// Find the correct scale value. It should be the power of 2.

		int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
		// Doubles the sample size while both halved sides still reach the target. Example: a
		// 4000x3000 photo with target 1080 halves once to 2000x1500, then stops because 1000 <
		// 1080, so the scale is 2.
		int scale = 1;

		while (true) {
			if (width_tmp / 2 < reqWidth || height_tmp / 2 < reqHeight) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// inSampleSize divides each side by scale when decoding. A missing file throws
		// FileNotFoundException, which ImageLoadTask catches as a failure.
		decodeOptions.inSampleSize = scale;
		FileInputStream stream = new FileInputStream(f);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOptions);
		StreamUtils.closeQuietly(stream);
		// Rotation is applied after decoding by building a rotated copy with a matrix. The
		// unrotated bitmap is recycled at once, so only the copy survives.
		if (rotationAngle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationAngle);
			Bitmap temp = bitmap;
			bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
					temp.getHeight(), matrix, true);
			temp.recycle();
		}

		return bitmap;
	}

	/**
	 * Written by loadScaledBitmap, which runs on the ImageLoadTask background thread, and read
	 * right after in the same call.
	 */
	private int rotationAngle;

	/**
	 * Async task for loading the images
	 */
	class ImageLoadTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * The wait dialog is shown on the UI thread before any decoding starts.
		 */
		@Override
		protected void onPreExecute() {
			waitDialog.show();
		}

		/**
		 * Reads the imagePaths field as it is when the task runs. Each path becomes a
		 * non-selectable CutItem, added to the canvas and auto-placed from the background thread.
		 */
		protected Integer doInBackground(Void... p) {
			// Resize and load the bitmaps from user input
			try {
				if (imagePaths != null) {
					Resources resources = getResources();
					for (int i = 0; i < imagePaths.size(); i++) {
						Bitmap photoBitmap = null;
						// This check always holds inside the loop, so photoBitmap is always
						// decoded.
						if (i < imagePaths.size())
							photoBitmap = loadScaledBitmap(imagePaths.get(i));
						// A null result from decoding is passed on to CutItem as it is.
						CutItem cutItem = new CutItem(photoBitmap,
								resources);
						cutItem.setPath(imagePaths.get(i));
						cutItem.setSelectable(false);
						stickerView.addItem(cutItem);
						stickerView.placeItem(getBaseContext(), null);
					}

				}
			} catch (Exception e) {
				// Any exception stops the loop and reports 0. Items added before the failure stay
				// on the canvas.
				Log.v("ERROR", e.toString());
				// Return a error
				return 0;
			}

			// Return success
			return 1;
		}

		/**
		 * Runs on the UI thread. The dialog is always dismissed, and the canvas is redrawn only on
		 * success.
		 */
		protected void onPostExecute(Integer result) {
			// Dismiss dialog
			if (waitDialog != null) {
				waitDialog.dismiss();
			}

			// On failure a message is shown and the collage stays open with what it holds
			if (result == 0) {
				Toast.makeText(StickerActivityFreeCollage.this,
						getString(R.string.txt_unable_to_create_collage),
						Toast.LENGTH_SHORT).show();
			} else {

				stickerView.invalidate();
			}
		}
	}

	private void loadCutPhotos() {
		new AsyncTask<String, Void, ArrayList<PhotoFile>>() {

			@Override
			protected ArrayList<PhotoFile> doInBackground(String... params) {
				// Collects regular files only, skipping subfolders, from the editor's output
				// directory. A missing or unreadable directory gives an empty list and no
				// thumbnails.
				ArrayList<PhotoFile> files = new ArrayList<PhotoFile>();
				File cutPhotoDirectory = new File(
						EditorState.OUTPUT_DIR);
				if (cutPhotoDirectory.exists()) {
					File[] fileList = cutPhotoDirectory.listFiles();
					for (int i = 0; fileList != null && i < fileList.length; i++) {
						File curFile = fileList[i];
						if (curFile.isFile()) {
							PhotoFile photoFile = new PhotoFile();
							photoFile.setModified(curFile.lastModified());
							photoFile.setPath(curFile.getAbsolutePath());
							files.add(photoFile);
						}
					}
				}
				// The list is sorted by modification time with the shared comparator before it is
				// returned to the UI thread.
				Collections.sort(files, new ModifiedTimeComparator());
				return files;
			}

			@Override
			protected void onPostExecute(ArrayList<PhotoFile> result) {
				// doInBackground always returns a list, so this adds the thumbnails on each
				// completed scan.
				if (result != null) {
					addCutPhotoThumbnails(result);
				}
				super.onPostExecute(result);
			}
		}.execute();

	}

	/**
	 * Builds a brush controller seeded with the last saved color and the current brushState.
	 * Picking a color persists it through ColorPreferences. A controller that is open is kept and
	 * closed; otherwise the new one's view is added to the colorRelative container and shown.
	 */
	public void showBrushPanel() {
		// A controller is built only when none exists or the last one is closed. An open one is
		// reused so that the toggle below can close it.
		if (brushController == null || !brushController.isOpen()) {
			// preference of last used brush drawing color
			brushController = new com.km.drawonphotolib.BrushController(this,
					ColorPreferences.getColor(this), true,
					new BrushController.Listener() {

						@Override
						public void onDismissed(
								com.km.drawonphotolib.BrushController brushController) {
							colorContainer.setClickable(false);
						}

						@Override
						public void onColorSelected(
								com.km.drawonphotolib.BrushController brushController,
								int color) {
							ColorPreferences.saveColor(
									StickerActivityFreeCollage.this, color);
							colorContainer.setClickable(false);
						}
					}, this, brushState);
		}

		// colorContainer is first assigned in the else branch below. The removeView path relies on
		// an earlier show having set it.
		if (brushController.isOpen()) {
			colorContainer.removeView(brushPanel);
			brushController.close();
		} else {
			brushPanel = brushController.getView();

			// The panel view is added to the colorRelative container, and the container is made
			// clickable while the panel is open.
			colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
			colorContainer.addView(brushPanel);
			brushController.show();
			colorContainer.setClickable(true);

		}
	}

	/**
	 * Handles request codes 10, 20 (the cut screen), 30 (the editor), 100 (the gallery),
	 * 1001 (stickers) and 1100 (text art). A gallery pick goes straight to the canvas unless
	 * addCutMode is true, in which case it is sent to CutActivity (20). The cut result can go on
	 * to EditActivity (30) before being added. Any exception in handling is caught and printed.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only RESULT_OK results are handled. Any other result code just marks this activity's own
		// result as cancelled.
		if (resultCode == Activity.RESULT_OK) {
			try {
				switch (requestCode) {
				// The 10, 20, 30 and 100 branches replace imagePaths with a fresh list before
				// any new ImageLoadTask, so earlier paths are never loaded again.
				case 10:
					imagePaths = new ArrayList<String>();
					// Request 10 takes either a single path extra, loaded alone, or an image_list
					// extra with several paths.
					String path = data.getStringExtra("path");
					if(path != null){
						imagePaths.add(path);
						// Load all images
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
						return;
					}
					imagePaths = data.getStringArrayListExtra("image_list");
					// Load all images
					if (imagePaths != null) {
						new ImageLoadTask().execute();
					}

					break;

				case 20:
					imagePaths = new ArrayList<String>();
					String cutPath = data.getStringExtra("path");
					if (cutPath != null) {
						// With the open advance edit flag, the cut image goes to EditActivity
						// first. Its result comes back as request 30, where the thumbnail and
						// canvas item are added.
						if (data.getBooleanExtra("open advance edit", false)) {
							Intent in = new Intent(StickerActivityFreeCollage.this, EditActivity.class);
							in.putExtra("editimagepath", cutPath);
							in.putExtra("result return", true);
							startActivityForResult(in, 30);
							return;
						}
						// The cut image is both added to the strip and queued for ImageLoadTask,
						// which puts it on the canvas as a CutItem.
						addCutPhotoThumbnail(cutPath);
						imagePaths.add(cutPath);
						// Load all images
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
						return;
					} else {
						// Without a single path, a list under image_list is loaded instead. A
						// missing list adds nothing.
						imagePaths = data.getStringArrayListExtra("image_list");
						// Load all images
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
					}
					break;

				case 30:
					imagePaths = new ArrayList<String>();
					String editedPath = data.getStringExtra("path");
					if (editedPath != null) {
						addCutPhotoThumbnail(editedPath);
						imagePaths.add(editedPath);
						// Load all images
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
						return;
					} else {
						imagePaths = data.getStringArrayListExtra("image_list");
						// Load all images
						if (imagePaths != null) {
							new ImageLoadTask().execute();
						}
					}
					break;

				case 100:
					imagePaths = new ArrayList<String>();
					// In addCutMode the picked image is sent to CutActivity with result return
					// set, and any licence extra is forwarded. Otherwise it is loaded straight
					// onto the canvas.
					if (resultCode == RESULT_OK && data != null) {
						String pickedPath = data.getStringExtra("path");
						if (addCutMode == true) {
							Intent in = new Intent(StickerActivityFreeCollage.this, CutActivity.class);
							in.putExtra("result return", true);
							in.putExtra("iscut", true);
							in.putExtra("url", pickedPath);
							if (data.getStringExtra("licence") != null)
								in.putExtra("licence",data.getStringExtra("licence"));
							startActivityForResult(in, 20);
						} else {
							imagePaths.add(pickedPath);
							// Load all images
							if (imagePaths != null) {
								new ImageLoadTask().execute();
							}
						}
					}
					break;
				
				case stickerRequestCode:
					// stickers
					ArrayList<String> stickerPaths = data.getStringArrayListExtra("StickerpathList");
					// Each sticker is loaded synchronously on the UI thread through the image
					// loader configured in onCreate. It is added centered as a FrameItem, and the
					// canvas is redrawn once after all stickers are placed.
					if (stickerPaths != null) {
						for (int i = 0; i < stickerPaths.size(); i++) {
							String stickerPath = stickerPaths.get(i);
							Bitmap bitmap = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(stickerPath);
							if (bitmap != null) {
								FrameItem item = new FrameItem(bitmap,getResources());
								stickerView.addItem(item);
								int[] location = { stickerView.getWidth() / 2 - bitmap.getWidth() / 2, stickerView.getHeight() / 2 - bitmap.getHeight() / 2 };
								stickerView.positionItem(StickerActivityFreeCollage.this, true, location);
							}
						}
						stickerView.invalidate();
					}
					break;
				
				case textRequestCode:
					if (resultCode == Activity.RESULT_OK && data != null) {
						String textImageUrl = data.getStringExtra("textimgurl");
						if (textImageUrl != null) {
							// The text screen returns an image file path. It is decoded and
							// centered on the canvas by addImageSticker.
							addImageSticker(textImageUrl);
						}
					}
					// The tools button is shown again whenever the text result is handled, whether
					// or not an image came back.
					this.toolsButton.setVisibility(View.VISIBLE);
					break;
				}

			} catch (final Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// A cancelled child result sets RESULT_CANCELED on this activity, so that is what
				// its own caller sees when it finishes.
				setResult(RESULT_CANCELED);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void addImageSticker(String textImageUrl) {
		// Decodes at full size, with no scaling. A file that cannot be decoded is ignored.
		Bitmap bitmap = BitmapFactory.decodeFile(textImageUrl);
		if (bitmap != null) {
			FrameItem item = new FrameItem(bitmap, getResources());
			stickerView.addItem(item);
			// Centered with the same half-width and half-height offsets as stickers.
			int[] location = {
					stickerView.getWidth() / 2 - bitmap.getWidth() / 2,
					stickerView.getHeight() / 2 - bitmap.getHeight() / 2 };
			stickerView.positionItem(this, true, location);
		}
	}

	private Bitmap renderCollage() {
		// The output matches the canvas view's current size, so the view must already be laid out.
		// A width or height of 0 makes createBitmap throw.
		Bitmap resultBitmap = Bitmap.createBitmap(stickerView.getWidth(),
				stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		// Draws the whole view hierarchy of the canvas, including the texture, into the new
		// bitmap.
		stickerView.draw(canvas);
		return resultBitmap;
	}

	public class ImageSaveTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Starts as the full rendered canvas and is replaced by its trimmed copy in
		 * doInBackground. It is recycled in onPostExecute.
		 */
		Bitmap bitmap;
		/**
		 * Set only when saveBitmapToFile returns a file, and read on the UI thread after the
		 * background work finishes.
		 */
		boolean saveSucceeded = false;

		public ImageSaveTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected void onPreExecute() {
			saveDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A bitmap that is already recycled is skipped, so saveSucceeded stays false and the
			// failure toast appears.
			if (!bitmap.isRecycled()) {
				bitmap = trimToContent(bitmap);
				File file;
				try {
					// Only FileNotFoundException is caught here. Other write errors are handled
					// inside saveBitmapToFile by returning null.
					file = saveBitmapToFile(bitmap);
					if (file != null)
						this.saveSucceeded = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			saveDialog.dismiss();
			// On success an ad is shown if one is loaded, and the saved toast appears only when no
			// ad is ready.
			if (saveSucceeded) {
				if (AdClient.isAdReady(getApplication())) {
					AdClient.showAd();
				} else {
					Toast.makeText(StickerActivityFreeCollage.this,
							R.string.collage_Saved_can_be_view_and_share,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						StickerActivityFreeCollage.this,
						getString(R.string.unable_to_Save_collage_please_check_disk),
						Toast.LENGTH_LONG).show();
			}
			// The bitmap is recycled after the result is shown, so it must not be used by anything
			// else afterwards.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			super.onPostExecute(result);
		}
	}

	private void saveCollage(Bitmap collageBitmap) {
		// Runs the save off the UI thread. The bitmap belongs to the task from this point on.
		new ImageSaveTask(collageBitmap).execute();

	}

	/**
	 * Writes a PNG under external storage, using the image_path string resource and a timestamped
	 * name. Returns null, after still creating an empty file, when the bitmap is already recycled,
	 * and null when the image could not be written.
	 * The quality argument 90 has no effect for PNG.
	 */
	private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
		// The image_path resource is concatenated directly between the storage root and the file
		// name, so it has to supply its own leading and trailing separators.
		final String filePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path) + newFileName();
		Log.e("lp", "path save" + filePath);
		File file = new File(filePath);

		// Creates the target folder if it is missing. The stream is opened even before the
		// recycled check below.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (bitmap.isRecycled()) {
				file = null;
			} else {
				// A false return from compress counts as failure even though the file exists.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
					file = null;
				}
				out.flush();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			// The stream is closed once more here so it is released on every path, including when
			// an IOException is thrown.
			StreamUtils.closeQuietly(out);
		}
		return file;
	}

	/**
	 * Crops to the bounding box of pixels whose ARGB value is not 0, so only fully transparent
	 * black counts as empty. The crop width and height are max - min + 1. If nothing is found, the
	 * bitmap is returned uncropped. The scan reads every pixel with getPixel, which
	 * is slow on large bitmaps.
	 */
	private Bitmap trimToContent(Bitmap bitmap) {
		int imgHeight = bitmap.getHeight();
		int imgWidth = bitmap.getWidth();
		// The minimum trackers start at the full size and the maximums at 0, so the first non-zero
		// pixel sets all four.
		int smallX = 0, largeX = 0, smallY = 0, largeY = 0;
		smallX = imgWidth;
		smallY = imgHeight;
		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				// Scans column by column. Example: in a bitmap with one visible pixel at (5, 7),
				// all four bounds land on it and the crop is 1x1 at (5, 7).
				if (bitmap.getPixel(i, j) != 0) {
					if (smallY > j) {
						smallY = j;
					}
					if (largeY < j) {
						largeY = j;
					}
					if (smallX > i) {
						smallX = i;
					}
					if (largeX < i) {
						largeX = i;
					}
				}
			}
		}
		int contentWidth = largeX - smallX + 1;
		int contentHeight = largeY - smallY + 1;

		// When no pixel is found, smallX stays at the width and largeX at 0, so contentWidth is 1
		// minus the width. That is not positive, and the crop is skipped.
		if (contentWidth > 0 && contentHeight > 0) {
			bitmap = Bitmap.createBitmap(bitmap, smallX, smallY, contentWidth,
					contentHeight);
		}
		return bitmap;
	}

	@Override
	public void onClick(final View v) {
		// Each toolbar action first hides the other panels and the bottom bar, so only one panel
		// is visible at a time.
		switch (v.getId()) {
		case R.id.imageViewSave:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.VISIBLE);
			topBarFreeHand.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			// An empty canvas is not saved, and a toast asks the user to add content instead.
			if (stickerView.hasItems()) {
				Bitmap collageBitmap;
				stickerView.setFreeHandDrawMode(false);
				// isExporting is true only while the canvas is drawn into the bitmap, and freehand
				// mode is switched off before rendering.
				stickerView.isExporting = true;
				collageBitmap = renderCollage();
				stickerView.isExporting = false;
				saveCollage(collageBitmap);
			} else {
				Toast.makeText(StickerActivityFreeCollage.this,
						getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.imageViewAddText:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			stickerView.setFreeHandDrawMode(false);
			this.toolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			Intent textArtIntent = new Intent(this, TextArtLibActivity.class);
			textArtIntent.putExtra(TextArtKeys.DisplayActionBar, false);
			textArtIntent.putExtra(TextArtKeys.BackButtonImageResourceId, R.drawable.ic_back);
			textArtIntent.putExtra(TextArtKeys.DoneButtonImageResourceId, R.drawable.ic_done);
			textArtIntent.putExtra(TextArtKeys.TopBarImageResourceId, R.drawable.bg_subtabs);
			textArtIntent.putExtra(TextArtKeys.DisplayTextArtList, false);
			// The id of the current background texture is passed to the text screen as
			// hintShowRes.
			textArtIntent.putExtra(TextArtKeys.hintShowRes, currentTextureId);
			textArtIntent.putExtra(TextArtKeys.RateUsDisplay, false);
			startActivityForResult(textArtIntent, textRequestCode);
			break;
		case R.id.imageViewCutPhoto:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.GONE);
			stickerView.setFreeHandDrawMode(false);
			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.VISIBLE);
			// The cut-photo strip slides up from the bottom, and the tools button stays hidden
			// until a thumbnail is picked or the strip is closed.
			cutPhotosScroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
			cutPhotosScroll.setVisibility(View.VISIBLE);
			break;
		case R.id.imageViewDrawFreehand:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.GONE);
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.VISIBLE);
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
			// Freehand mode is turned on before the brush panel is shown. Because showBrushPanel
			// toggles, pressing this again closes an open panel.
			stickerView.setFreeHandDrawMode(true);
			showBrushPanel();
			break;
		case R.id.imageViewSticker:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			textureOptions.clearAnimation();
			textureOptions.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);

			Intent stickerIntent = new Intent(this,StickerCategoryActivity.class);
			stickerIntent.putExtra("back_button", R.drawable.ic_back);
			stickerIntent.putExtra("done_button", R.drawable.ic_done);
			stickerIntent.putExtra("top_bar", R.drawable.bg_topbar);
			startActivityForResult(stickerIntent, stickerRequestCode);

			break;
		case R.id.imageViewOpenImage:
			// The gallery result for request 100 will be added directly, without going through the
			// cut screen.
			addCutMode = false;
			this.toolsButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			Intent in = new Intent(this, GalleryTabActivity.class);
			// Both gallery launches show only the album named by title, with the album spinner on
			// and the recent tab off.
			in.putExtra(GalleryIntentKeys.ShowParticularAlbumImagesOnly, title);
			in.putExtra(GalleryIntentKeys.DisplayAlbumSpinner, true);
			in.putExtra(GalleryIntentKeys.DisplayRecentTab, false);
			in.putExtra(GalleryIntentKeys.BackButtonImageResourceId, R.drawable.ic_search);
			in.putExtra(GalleryIntentKeys.ListItemBackgroundImageResourceId, R.drawable.tab_selectbackground_selected);
			in.putExtra(GalleryIntentKeys.TopBarImageResourceId, R.drawable.bg_subtabs);
			in.putExtra(GalleryIntentKeys.ImageTickerImageResourceId, R.drawable.inputtextfield_search);
			in.putExtra(GalleryIntentKeys.RateUsDisplay, false);
			startActivityForResult(in, 100);
			break;
		case R.id.imageViewAddCut:
			// The gallery result for request 100 will be sent through CutActivity before it
			// reaches the canvas.
			addCutMode = true;
			this.toolsButton.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.GONE);
			Intent in1 = new Intent(this, GalleryTabActivity.class);
			in1.putExtra(GalleryIntentKeys.ShowParticularAlbumImagesOnly, title);
			in1.putExtra(GalleryIntentKeys.DisplayAlbumSpinner, true);
			in1.putExtra(GalleryIntentKeys.DisplayRecentTab, false);
			in1.putExtra(GalleryIntentKeys.BackButtonImageResourceId,R.drawable.ic_search);
			in1.putExtra(GalleryIntentKeys.ListItemBackgroundImageResourceId,R.drawable.tab_selectbackground_selected);
			in1.putExtra(GalleryIntentKeys.TopBarImageResourceId,R.drawable.bg_subtabs);
			in1.putExtra(GalleryIntentKeys.ImageTickerImageResourceId,R.drawable.inputtextfield_search);
			in1.putExtra(GalleryIntentKeys.RateUsDisplay, false);
			startActivityForResult(in1, 100);
			break;

		case R.id.imageViewTexture:
			bottomBar.setVisibility(View.GONE);
			this.toolsButton.setVisibility(View.GONE);
			stickerView.setFreeHandDrawMode(false);
			cutPhotosScroll.clearAnimation();
			cutPhotosScroll.setVisibility(View.GONE);
			topBarFreeHand.setVisibility(View.GONE);
			cutPhotosScroll.setVisibility(View.GONE);
			// Opens the texture picker with a slide-up animation. Freehand drawing is switched off
			// while it is open.
			textureOptions.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_to_up_anim));
			textureOptions.setVisibility(View.VISIBLE);
			break;
		case R.id.imageViewBrushSize:
			showBrushPanel();
			break;

		case R.id.imageViewUndoClick:
			// Undo and redo put the canvas in freehand mode first, since they act on the drawing.
			stickerView.setFreeHandDrawMode(true);
			stickerView.undo();
			break;

		case R.id.imageViewRedoClick:
			stickerView.setFreeHandDrawMode(true);
			stickerView.redo();
			break;

		case R.id.imageViewDoneClick:
			this.toolsButton.setVisibility(View.VISIBLE);
			stickerView.setFreeHandDrawMode(false);
			// Done leaves freehand mode and hides the freehand top bar if it is visible.
			if (topBarFreeHand.isShown()) {
				topBarFreeHand.setVisibility(View.GONE);
			}
			break;

		case R.id.imageViewTextureDone:
			// The picker is hidden only in onAnimationEnd. Hiding it straight away would remove it
			// before the slide-down could be seen.
			if (textureOptions.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim);
				animation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						textureOptions.setVisibility(View.GONE);
					}
				});
				textureOptions.startAnimation(animation);
				this.toolsButton.setVisibility(View.VISIBLE);
				stickerView.setFreeHandDrawMode(false);
			}
			break;
		}

	}

	public void onClickCloseHint(View v) {
		// INVISIBLE keeps the hint's space in the layout while hiding it.
		hintLayout.setVisibility(View.INVISIBLE);
	}

	private void addTextureCategories() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < CollageAssets.textureIds.length; i++) {
			final RelativeLayout thumbnailItem = (RelativeLayout) inflater
					.inflate(R.layout.free_collage_layout_category, null);
			// Each texture tile gets id index + 1000, and the click handler maps it back. The tile
			// with id 1002, for example, selects textureIds[2].
			thumbnailItem.setId(i + 1000);
			thumbnailItem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					// Tapping a tile builds a new screen-sized tiled bitmap and redraws the canvas
					// with it.
					int textureId = CollageAssets.textureIds[id - 1000];
					StickerActivityFreeCollage.this.currentTextureId = textureId;
					Bitmap textureBitmap = StickerActivityFreeCollage.this
							.getTextureBitmap(textureId);
					stickerView.setTexture(textureBitmap);
					stickerView.invalidate();
				}
			});
			RoundedImageView textureIcon = (RoundedImageView) thumbnailItem
					.findViewById(R.id.circularImageView);
			textureIcon.setImageResource(CollageAssets.textureIds[i]);
			textureContainer.addView(thumbnailItem);
		}
	}

	public void onClickShowToolsDialog(View v) {
		// Toggles the bottom tool bar. The slide animation is chosen by the bar's state before the
		// toggle.
		if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim));
		} else{
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.bottom_to_up_anim));
		}
	}

	protected Bitmap getTextureBitmap(int textureId) {
		// Tile the texture over a screen-sized bitmap
		Rect textureRect = new Rect(0, 0, screenSize.x, screenSize.y);
		// The drawable must be a BitmapDrawable, or the cast fails. REPEAT on both axes tiles it
		// across the whole area.
		BitmapDrawable textureDrawable = (BitmapDrawable) getResources()
				.getDrawable(textureId);
		textureDrawable.setTileModeXY(Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		// One ARGB_8888 bitmap the size of the screen. On a 1080x1920 screen it takes 1080 × 1920
		// × 4 = 8,294,400 bytes.
		Bitmap textureBitmap = Bitmap.createBitmap(textureRect.width(),
				textureRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textureBitmap);
		textureDrawable.setBounds(0, 0, textureRect.width(),
				textureRect.height());
		textureDrawable.draw(canvas);
		return textureBitmap;
	}

	@Override
	public void onObjectSelected(Object o) {
		// The selected object becomes the canvas drawing object. It must be a BrushStroke, or the
		// cast throws ClassCastException.
		if (o != null) {
			stickerView.setDrawingObject(o);
			currentDrawing = (BrushStroke) o;
			this.brushColor = currentDrawing.getColor();
			this.brushAlpha = currentDrawing.getAlpha();
			this.brushSize = currentDrawing.getSize();
			this.brushShape = currentDrawing.getShape();
			this.brushHardness = currentDrawing.getHardness();

			// A fresh BrushSettings replaces brushState. It is passed to the next BrushController
			// that showBrushPanel builds.
			brushState = new BrushSettings();
			brushState.setColor(this.brushColor);
			brushState.setAlpha(this.brushAlpha);
			brushState.setSize(this.brushSize);
			brushState.setShape(brushShape);
			brushState.setHardness(this.brushHardness);
		}
	}

	@Override
	public void onObjectLongPress(Object item, final FreeCollageListener listener) {
		// Long presses on empty space, which arrive as null, are ignored.
		if (item != null) {
			this.showConfirmDialog(item, listener);
		}

	}

	private void showConfirmDialog(final Object item, final FreeCollageListener listener) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		LayoutInflater dialogLayoutInflater = this.getLayoutInflater();
		View dialogLayout = dialogLayoutInflater.inflate(R.layout.layout_dialog, null, false);
		alertDialogBuilder.setView(dialogLayout);
		Button buttonDialogYes = (Button) dialogLayout.findViewById(R.id.buttonDialogYes);
		Button buttonDialogNo = (Button) dialogLayout.findViewById(R.id.buttonDialogNo);
		// Create the alert dialog
		final AlertDialog dialog = alertDialogBuilder.create();
		// The dialog is shown before the button listeners are attached. Taps can only arrive after
		// this method returns, so none are missed.
		dialog.show();

		buttonDialogYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Yes removes the long-pressed item from the canvas. Either button dismisses the
				// dialog.
				stickerView.removeItem(item);
				dialog.dismiss();
			}
		});
		buttonDialogNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes the first open thing in this order: the cut strip, the brush panel, the
		// freehand bar, the texture picker, then the bottom bar.
		if (cutPhotosScroll.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_to_bottom_anim);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					cutPhotosScroll.setVisibility(View.GONE);
				}
			});
			cutPhotosScroll.startAnimation(animation);
			this.toolsButton.setVisibility(View.VISIBLE);
		} else if (brushController != null && brushController.isOpen()) {
			colorContainer.removeView(brushPanel);
			colorContainer.setClickable(false);
			brushController.close();
		} else if (topBarFreeHand.isShown()) {
			stickerView.setFreeHandDrawMode(false);
			topBarFreeHand.setVisibility(View.GONE);
			topBarFreeHand.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim));

			this.toolsButton.setVisibility(View.VISIBLE);
		} else if (textureOptions.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_anim);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					textureOptions.setVisibility(View.GONE);
				}
			});
			textureOptions.startAnimation(animation);

			this.toolsButton.setVisibility(View.VISIBLE);
		} else if (bottomBar.isShown()) {
			bottomBar.setVisibility(View.GONE);
			bottomBar.startAnimation(AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.top_to_bottom_anim));
			this.toolsButton.setVisibility(View.VISIBLE);
		} else {
			// With nothing open, an ad is shown if one is loaded, and then the activity finishes.
			if (AdClient.isAdReady(getApplication())) {
				AdClient.showAd();
			}
			finish();
		}
	}
}
