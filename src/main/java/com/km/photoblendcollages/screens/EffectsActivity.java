/*
 * Lets the user apply one of the color effects in ColorEffectConfig to an image and returns the
 * result to the caller through the static ColorEffectConfig.resultBitmap with RESULT_OK. onCreate
 * decodes the file named by the "imguri" extra at a size bounded by the screen, shows it in
 * EffectsView, and sets up two EffectImageLoader instances. One works on the decoded bitmap and
 * one works on a 100x100 thumbnail that feeds the previews in HomeFeatureLayout. Picking a preview
 * calls onEffectSelected, which runs EffectApplyTask in the background and puts its output into
 * the view. Done, the back button and the system back key all return whatever bitmap the view
 * currently holds.
 */
package com.km.photoblendcollages.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.coloreffect.ColorEffectConfig;
import com.km.photoblendcollages.coloreffect.EffectsView;
import com.km.photoblendcollages.coloreffect.HomeFeatureLayout;
import com.km.photoblendcollages.coloreffect.filtercache.EffectImageLoader;
import com.km.photoblendcollages.freecollage.util.BitmapUtil;
import com.km.photoblendcollages.util.LoadingHelper;

import java.util.ArrayList;

public class EffectsActivity extends Activity implements HomeFeatureLayout.OnItemLockedListener {

    private Point screenSize;
    private HomeFeatureLayout featureLayout;
    private EffectsView effectsView;
    private LinearLayout selectorLayout;
    private String imagePath;
    /**
     * sourceBitmap is the image decoded at working size. thumbnailBitmap is a 100x100 center crop
     * of it, used only for the effect previews.
     */
    private Bitmap sourceBitmap, thumbnailBitmap;
    /**
     * effectProcessor renders the chosen effect at working size. thumbnailEffectProcessor renders
     * the previews and is stopped in onDestroy.
     */
    private EffectImageLoader effectProcessor, thumbnailEffectProcessor;
    private LoadingHelper progressHelper;

    public int defaultValue = 16;
    public int selectedEffect = -1;

    private boolean doneClicked = false;

    /**
     * Decodes a drawable as RGB_565, which uses two bytes per pixel and stores no alpha channel.
     * When imageScale is false, density scaling is turned off and the bitmap keeps its pixel size.
     * Any exception is logged and null is returned.
     */
    private Bitmap decodeResourceBitmap(int id, boolean imageScale) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            if (imageScale) {
                options.inScaled = true;
            } else {
                options.inScaled = false;
            }
            result = BitmapFactory.decodeResource(getResources(), id, options);
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        return result;
    }

    /**
     * Takes a single EffectSpec, renders it off the main thread, and puts the result into
     * effectsView on the main thread.
     */
    class EffectApplyTask extends AsyncTask<ColorEffectConfig.EffectSpec, Bitmap, Bitmap> {

        @Override
        protected Bitmap doInBackground(ColorEffectConfig.EffectSpec... specs) {
            ColorEffectConfig.EffectSpec effectSpec = specs[0];
            // Only the first spec passed to execute is used.
            return effectProcessor.applyEffect(effectSpec, "0");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Each run replaces progressHelper with a new helper, and showResult hides that helper
            // when the run finishes.
            progressHelper = new LoadingHelper(EffectsActivity.this);
        }

        protected void showResult(Bitmap result) {
            if (progressHelper != null) {
                progressHelper.hide();
            }
            // A null result leaves the previous bitmap in the view unchanged.
            if(result!=null) {
                effectsView.setBitmap(result);
                effectsView.invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    @Deprecated
    private static Point getScreenSize(Display d) {
        Point size = new Point();
        try {
            d.getSize(size);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            size.x = d.getWidth();
            size.y = d.getHeight();
        }
        return size;
    }

    public void returnResult() {
        // The bitmap is handed over through a static field, not through the intent, so the caller
        // must read ColorEffectConfig.resultBitmap after it receives RESULT_OK.
        ColorEffectConfig.resultBitmap = effectsView.getBitmap();
        this.setResult(RESULT_OK, new Intent());
        this.finish();
    }

    @Override
    public void onEffectSelected(int effectIndex) {
        this.selectedEffect = effectIndex;
        // effectIndex must be a valid index into effectSpecs. The initial selectedEffect of -1 is
        // never used for a lookup.
        ColorEffectConfig.EffectSpec selectedSpec = ColorEffectConfig.effectSpecs[this.selectedEffect];
        new EffectApplyTask().execute(selectedSpec);
    }

    public void onBackClicked(View view) {
        doneClicked = false;
        returnResult();
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        doneClicked = false;
        returnResult();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_effects);
        featureLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
        selectorLayout = (LinearLayout) findViewById(R.id.layoutOverlaySelector);
        featureLayout.setOnItemLockedListener(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imguri");
            // finish() does not end onCreate, so setup below still runs with a null path; a
            // missing extras bundle is not rejected at all.
            if (imagePath == null) {
                this.setResult(RESULT_CANCELED);
                this.finish();
            }
        }
        effectsView = (EffectsView) findViewById(R.id.sticker);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenSize = getScreenSize(display);
        // The selector size is copied before screenSize may be divided below, so the previews are
        // laid out for the full screen.
        Point selectorSize = new Point(screenSize);

        ViewGroup.LayoutParams params = selectorLayout.getLayoutParams();
        // The division is done in integers before the multiplication. On a 1080-pixel-wide screen
        // this gives 1080 / 4 = 270, then 270 * 0.75 = 202.5, which is truncated to 202.
        params.height = (int) (screenSize.x / 4 * 0.75);
        params.width = screenSize.x;
        selectorLayout.setLayoutParams(params);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        // A bounds-only decode reads the image size without loading its pixels. A 4000x3000 photo
        // on a 1080x1920 screen meets the 1500 limit, so it is decoded to fit 360x640, and the
        // effect processor works at that size too.
        if(opts.outHeight>=1500||opts.outWidth>=1500) {
            screenSize.x = screenSize.x / 3;
            screenSize.y = screenSize.y / 3;
        }
        sourceBitmap = BitmapUtil.decodeScaled(imagePath, screenSize);
        // The center-cropped 100x100 thumbnail matches the size passed to
        // thumbnailEffectProcessor.
        thumbnailBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 100, 100);

        effectsView.setBitmap(sourceBitmap);
        effectsView.invalidate();
        effectProcessor = new EffectImageLoader(getApplicationContext(), 0, screenSize.x, screenSize.y, sourceBitmap);
        ArrayList<String> effects = new ArrayList<>();
        for (int i = 0; i < ColorEffectConfig.effectNames.length; i++) {
            effects.add(ColorEffectConfig.effectNames[i]);
        }
        Bitmap transparent = decodeResourceBitmap(R.drawable.ic_transparent, false);
        thumbnailEffectProcessor = new EffectImageLoader(getApplicationContext(), 0, 100, 100, thumbnailBitmap);
        featureLayout.initialize(getApplicationContext(), thumbnailEffectProcessor, thumbnailBitmap, transparent, effects, selectorSize, ColorEffectConfig.effectSpecs);

        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        if (thumbnailEffectProcessor != null) {
            // Only the preview processor is stopped here.
            thumbnailEffectProcessor.stop();
        }
        super.onDestroy();
    }

    public void onDoneClicked(View view) {
        doneClicked = true;
        returnResult();
    }
}
