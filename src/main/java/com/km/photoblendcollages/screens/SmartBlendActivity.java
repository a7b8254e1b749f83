/*
 * Lets the user lay one image over another, cut a free-form region out of the top image with edge
 * detection, and save the result as a PNG. After the first layout, onCreate loads both image paths
 * from the launching intent into baseBitmap and blendBitmap and hands them to SmartBlendView. The
 * view reports a finished cut through onCut. For free-form cuts that starts EdgeDetectTask, whose
 * result replaces blendBitmap and switches the bottom bar to saving. The save button passes the
 * view's final bitmap to SaveImageTask, which crops it and writes it to external storage behind a
 * progress dialog.
 */
package com.km.photoblendcollages.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.drawonphotolib.brushstyles.BitmapScaler;
import com.km.edgedetection.EdgeDetector;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.PointerInfo;
import com.km.photoblendcollages.util.ImageLoader;
import com.km.photoblendcollages.util.LoadingHelper;
import com.km.photoblendcollages.util.StreamUtils;
import com.km.photoblendcollages.views.SmartBlendView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartBlendActivity extends Activity implements View.OnClickListener, SmartBlendView.CutListener {
	private SmartBlendView blendView;
	/**
	 * Flipped on every press of the swap button.
	 */
	private boolean swapped;
	/**
	 * Passed to setImages as base then blend; the swap button exchanges the two references.
	 */
	protected Bitmap baseBitmap, blendBitmap;

	/**
	 * Written by EdgeDetectTask on its worker thread and read in onPostExecute on the UI thread.
	 */
	Bitmap edgeBitmap;
	private ArrayList<String> imagePaths;
	Bitmap swapBitmap;

	/**
	 * Non-null only while an edge detection runs: created in onPreExecute and cleared in
	 * onPostExecute.
	 */
	LoadingHelper loadingHelper;
	/**
	 * Full display size in pixels, read once in onCreate; scalePoints treats it as the area the
	 * image is centred in.
	 */
	private Point screenSize;

	/**
	 * Uses Display.getSize and, where that method is absent at runtime, falls back to the older
	 * getWidth and getHeight.
	 */
	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	        display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	        point.x = display.getWidth();
	        point.y = display.getHeight();
	    }
	    return point;
	}
	
	
	/**
	 * The name has one-second resolution, fourteen digits followed by .png.
	 */
	public static String generateFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date()) + ".png";
	}

	/**
	 * Returns at once; the outcome is reported later by a toast from SaveImageTask.
	 */
	private void saveBitmap(final Bitmap bitmap) {
		new SaveImageTask(bitmap).execute();
	}

	// Maps on-screen touch points to pixel coordinates of the bottom bitmap.
	private void scalePoints(List<Point> points) {
		for (Point p : points) {
			Bitmap bottomBitmap = blendView.getBottomBitmap();

			// Assumes equal margins on both sides, so the displayed image size is the screen size
			// minus twice the top or left margin.
			int actualbitmapHeightOnScreen = (int) (screenSize.y - blendView.imageBounds.top * 2);
			int actualbitmapWidthOnScreen = (int) (screenSize.x - blendView.imageBounds.left * 2);

			float relativeX = p.x - blendView.imageBounds.left;
			float relativeY = p.y - blendView.imageBounds.top;

			int actualbitmapHeight = bottomBitmap.getHeight();
			int actualbitmapWidth = bottomBitmap.getWidth();

			// Example: screen width 1080, left margin 40 and a bitmap 2000 wide give an on-screen
			// width of 1000 and a factor of 2.0, so a touch at x 540 maps to pixel 1000.
			float scalefactorWidth = actualbitmapWidth * 1.0f / actualbitmapWidthOnScreen;
			float scalefactorHeight = actualbitmapHeight * 1.0f / actualbitmapHeightOnScreen;

			// The points are changed in place, and the cast truncates. A touch left of or above
			// the image gives a negative coordinate.
			p.x = (int) (scalefactorWidth * relativeX);
			p.y = (int) (scalefactorHeight * relativeY);
		}
	}
	
	   /**
	    * Finds the bounding box of non-transparent pixels. When the bitmap is fully transparent,
	    * the input bitmap is returned unchanged.
	    */
	   private Bitmap cropToContent(Bitmap bmp) {
	        // Minimums start at the bitmap size and maximums at 0, so the first content pixel sets
	        // all four bounds.
	        int minX = bmp.getWidth();
	        int maxX = 0;
	        int minY = bmp.getHeight();
	        int maxY = 0;

	        for (int x = 0; x < bmp.getWidth(); x++) {
	            for (int y = 0; y < bmp.getHeight(); y++) {
	                // Color.TRANSPARENT is 0, so only a pixel whose whole value is zero counts as
	                // empty.
	                if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
	                    if (minY > y) {
	                        minY = y;
	                    }
	                    if (maxY < y) {
	                        maxY = y;
	                    }
	                    if (minX > x) {
	                        minX = x;
	                    }
	                    if (maxX < x) {
	                        maxX = x;
	                    }
	                }
	            }
	        }

	        // With no content pixel, minX stays at the width and maxX at 0. A 100 by 50 bitmap
	        // gives width -99, so the original is returned. A single pixel at (3,7) gives a 1 by 1
	        // crop.
	        int width = (maxX - minX + 1);
	        int height = (maxY - minY + 1);
	        if (width > 0 && height > 0) {
	            return Bitmap.createBitmap(bmp, minX, minY, width, height);
	        }
	        return bmp;
	    }
	   
	    /**
	     * Returns null without writing any data when the bitmap is already recycled, and null when
	     * the image could not be written. The file itself is still created by the stream.
	     */
	    private File saveBitmapToFile(Bitmap bitmap) throws FileNotFoundException {
	        //generate a path and file name you want to save your file as
	        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path) + generateFileName();
			
			Log.e("lp","path save" + path);
	        // Nothing is inserted between the storage root, the image_path string and the file
	        // name, so that string must supply the folder and its separators.
	        File mediaFile = new File(path);
	        File pFile =    mediaFile.getParentFile();

			// The result of mkdirs is not checked. If the folder is missing, the FileOutputStream
			// constructor throws FileNotFoundException to the caller.
			pFile.mkdirs();

	        FileOutputStream fos = new FileOutputStream(mediaFile);
	        try {
	            if (!bitmap.isRecycled()) {
	                // Android ignores the quality argument for PNG, which is lossless.
	                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
	                fos.flush();
	                fos.close();
	                return written ? mediaFile : null;
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Also closes the stream on the recycled path and after an IOException.
	            StreamUtils.closeQuietly(fos);
	        }
	        return null;

	    }
	/**
	 * Runs edge detection off the UI thread. Exceptions are caught, so a failure leaves edgeBitmap
	 * unchanged.
	 */
	private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Path cutPath = blendView.getEdgePath();
                // The result goes into the field so that onPostExecute can read it on the UI
                // thread.
                edgeBitmap = EdgeDetector.detect(blendView.getViewSizeImage(), cutPath, blendView.getClippingRect());
            } catch (Exception e) {
            	e.printStackTrace();
            	 Log.e("test" , "msg "+ e.getMessage());
				e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	
            if (edgeBitmap != null) {
                blendBitmap = edgeBitmap;
                blendView.setImages(baseBitmap, blendBitmap);
                // Reverses the setMode(true) made when the images were first loaded.
                blendView.setMode(false);
                if (loadingHelper != null) {
                    loadingHelper.hide();
                    loadingHelper = null;
                }
                blendView.invalidate();
                // Swaps the bottom bar from cutting controls to the save button.
                saveButtonLayout.setVisibility(View.VISIBLE);
                smartCutLayout.setVisibility(View.INVISIBLE);
                swapLayout.setVisibility(View.INVISIBLE);
            } else {
                // A failed detection is not retried: the cut is cleared so the user can draw again.
                if (loadingHelper != null) {
                    loadingHelper.hide();
                    loadingHelper = null;
                }
                blendView.clearCut();
                Toast.makeText(SmartBlendActivity.this, R.string.msg_select_some_Area, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator is created before the background work; onPostExecute hides
            // it on success and on failure.
            loadingHelper = new LoadingHelper(SmartBlendActivity.this);
            super.onPreExecute();
        }
    }

	@Override
	public void onCut(RectF bitmapOnScreenRect, Path path, List<Point> points) {
		Path cropPath = new Path();
		
		// For non-free-form modes the rectangle's top-left and bottom-right corners are added to
		// the point list, so scalePoints maps them to bitmap pixels too.
		if(blendView.getCutMode() != CutActivity.CutMode.FREE_FORM) {
			points.add(new Point((int) bitmapOnScreenRect.left, (int) bitmapOnScreenRect.top));
			points.add(new Point((int) bitmapOnScreenRect.right,(int) bitmapOnScreenRect.bottom));

		}
		
		scalePoints(points);
		
		// Only free-form cuts start edge detection. cropPath, built from the scaled points, is not
		// used: the task cuts along blendView.getEdgePath().
		if(blendView.getCutMode() == CutActivity.CutMode.FREE_FORM){
			// For points A, B, C this gives moveTo A, a quad with control A ending halfway from A
			// to B, then a line to B.
			for(int i =0; i<points.size(); i++)
			{
				if(i==0) 
					cropPath.moveTo(points.get(i).x, points.get(i).y);
				else if(i==points.size()-1)
					cropPath.lineTo(points.get(i-1).x, points.get(i-1).y);
				else
					cropPath.quadTo(points.get(i-1).x, points.get(i-1).y, (points.get(i).x+points.get(i-1).x)/2, (points.get(i).y+points.get(i-1).y)/2);            
			}// end for
			
			new EdgeDetectTask().execute();
		}
	}

	/**
	 * Required by the listener interface; no action is taken.
	 */
	@Override
	public void onItemChanged(Object item, PointerInfo pointerInfo) {

	}

	/**
	 * Crops the final bitmap to its content and writes it off the UI thread. Afterwards the cropped
	 * bitmap is recycled whether or not the save succeeded; the bitmap passed in is recycled only
	 * when cropping returned it unchanged.
	 */
	public class SaveImageTask extends AsyncTask<Void, Void, Void> {

       
		/**
		 * Replaced by the cropped bitmap in doInBackground, so onSaved recycles the cropped one.
		 */
		Bitmap bitmap;
		/**
		 * Set on the worker thread and read in onSaved on the UI thread after the background work
		 * ends.
		 */
		boolean saved = false;
		public SaveImageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
		@Override
		protected void onPreExecute() {
		    // The dialog was made non-cancelable in onCreate, so it stays up until onSaved
		    // dismisses it.
		    progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// A recycled input is skipped, leaving saved false, so the failure toast is shown.
			if (!bitmap.isRecycled()) {
				
				bitmap = cropToContent(bitmap);
		        try {
		            File file = saveBitmapToFile(bitmap);
		            if(file != null) {
		            	saved = true;
		            }
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        }
			}
			return null;
		}

		/**
		 * Runs on the UI thread from onPostExecute. On success, an available ad is shown in place
		 * of the success toast.
		 */
		protected void onSaved(Void result) {
		    progressDialog.dismiss();
			if (saved) {
				
				 if(AdManager.isAvailable(getApplication()))
	                 AdManager.show();
				else{
					Toast.makeText(SmartBlendActivity.this, R.string.image_Saved_can_view_and_share_from_your_creation, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(SmartBlendActivity.this, R.string.unable_to_Save_image_check_disk, Toast.LENGTH_LONG).show();
			}
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaved(result);
		}

	}

	@Override
	public void onBackPressed() {
	     // The ad is shown before super finishes the activity.
	     if(AdManager.isAvailable(getApplication()))
             AdManager.show();
		super.onBackPressed();
	}

	/**
	 * The cutting, swapping and saving bars, plus the opacity and info views, are looked up once
	 * in onCreate and switched on and off by the handlers.
	 */
	private LinearLayout swapLayout;
	private LinearLayout smartCutLayout;
	private LinearLayout saveButtonLayout;
	private SeekBar opacitySeekBar;
	private RelativeLayout stickerInfoLayout;
	private LinearLayout seekBarLayout;

    private ProgressDialog progressDialog;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgViewBlend:
			// Toggles the opacity slider's visibility each time the blend button is pressed.
			if (seekBarLayout.isShown()) {
				seekBarLayout.setVisibility(View.INVISIBLE);
			} else {
				seekBarLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.imageButtonActivitySmartcutCloseNotification:
			stickerInfoLayout.setVisibility(View.INVISIBLE);
			break;
		case R.id.imgViewSwapImage:
			// The swapBitmap field is the temporary for the exchange and keeps pointing at the old
			// base afterwards.
			swapBitmap = baseBitmap;
			baseBitmap = blendBitmap;
			blendBitmap = swapBitmap;
			if (swapped) {
				swapped = false;
			} else

				swapped = true;
			// Any cut in progress is cleared before the view gets the exchanged pair.
			blendView.clearCut();
			blendView.setImages(baseBitmap, blendBitmap);
			blendView.invalidate();
			break;
		case R.id.imgViewSmartcut:
			blendView.finishCut();

			break;
		case R.id.imageButtonsave:
		try {
            // keeps the checked catch below reachable, as StickerActivity.onSave does
            if (false) {
                throw (FileNotFoundException) null;
            }
            // The task may recycle this bitmap or its cropped copy once saving ends.
            saveBitmap(blendView.getFinalBitmap());
        } catch (FileNotFoundException noFile)
        {
            Toast.makeText(this, R.string.unable_to_Save_collage_please_check_disk, Toast.LENGTH_LONG).show();
        }

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_blend);
		

        // Read once here; scalePoints depends on it for every cut.
        screenSize = getDisplaySize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		
		blendView = (SmartBlendView) findViewById(R.id.smart_blendView);
		blendView.setOnActionListener(this);
		seekBarLayout = (LinearLayout) findViewById(R.id.layout_seekbar);
		stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);

		saveButtonLayout = (LinearLayout) findViewById(R.id.imageButtonsave);
		smartCutLayout = (LinearLayout) findViewById(R.id.imgViewSmartcut);
		swapLayout = (LinearLayout) findViewById(R.id.imgViewSwapImage);

		// Built once here because SaveImageTask shows and dismisses it on every save.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving_image));
		progressDialog.setCancelable(false);


		final Intent intent = getIntent();
		
		// Loading waits for layout because the view's width and height are zero until it has been
		// measured.
		blendView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed first so that the images load only once, even though layout passes
				// repeat.
				blendView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				
				if (intent != null) {
					// The list needs at least two paths: index 1 becomes the base image and index
					// 0 the blend image. A shorter list throws.
					imagePaths = getIntent().getStringArrayListExtra("arrayImage");

					baseBitmap = ImageLoader.load(SmartBlendActivity.this, blendView.getWidth(), blendView.getHeight(), true,
							null, imagePaths.get(1));
					if (baseBitmap != null) {
						// The blend image is loaded at the base image's size, so both start with
						// matching dimensions.
						blendBitmap = ImageLoader.load(SmartBlendActivity.this, baseBitmap.getWidth(), baseBitmap.getHeight(), true, null,
								imagePaths.get(0));
					}

				}

				// If either load returned null, the view is left without images.
				if (blendBitmap != null && baseBitmap != null) {

					// Both images are scaled to a square whose side is the clipping rectangle's
					// width, cropping the excess.
					baseBitmap = BitmapScaler.scale(baseBitmap, blendView.clippingRect.width(), 
							blendView.clippingRect.width(), BitmapScaler.ScaleMode.CROP);
					blendBitmap = BitmapScaler.scale(blendBitmap, blendView.clippingRect.width(),
							blendView.clippingRect.width(), BitmapScaler.ScaleMode.CROP);

					blendView.setMode(true);
					
					blendView.setImages(baseBitmap, blendBitmap);
					blendView.invalidate();

				}

			}

		});
		
		

		opacitySeekBar = (SeekBar) findViewById(R.id.seekBarOpacity);
		// The range 0 to 255 matches an alpha channel. The listener is attached after
		// setProgress(100), so only later changes reach setAlphaValue.
		opacitySeekBar.setMax(255);
		opacitySeekBar.setProgress(100);
		opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				blendView.setAlphaValue(progress);

			}
		});

		 if(AdManager.isAvailable(getApplication()))
             AdManager.show();
	}
}
