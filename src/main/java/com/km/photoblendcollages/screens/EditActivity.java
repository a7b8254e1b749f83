/*
 * Runs the cut-out editor. It loads a cutout bitmap, and the matching original when there is one,
 * from paths in the Intent, then hands them to an EraseView where the user erases, zooms, adds
 * back and applies colour filters and flips. Effects run on AsyncTasks that pass bitmaps through
 * the static fields of EditorState and EffectBitmaps, with EffectTask chaining into FilterTask or
 * FlipEffectTask through applyBaseEffect. On Done the erased bitmap is trimmed to its opaque
 * bounds and two PNGs are written in parallel. When both writes succeed, finishEditing deletes the
 * work files if effects were used, returns the output path when the caller asked for it, and
 * closes the activity.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.effects.EffectBitmaps;
import com.km.photoblendcollages.effects.FlipDirection;
import com.km.photoblendcollages.effects.FlipEffectTask;
import com.km.photoblendcollages.listeners.EffectListener;
import com.km.photoblendcollages.listeners.LoadListener;
import com.km.photoblendcollages.util.BitmapFilters;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.StreamUtils;
import com.km.photoblendcollages.util.TextureMenuBuilder;
import com.km.photoblendcollages.views.EraseView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements OnClickListener, LoadListener and EffectListener. onCreate registers it with
 * EraseView through setLoadListener and passes it to TextureMenuBuilder when building the effect
 * menu.
 */
public class EditActivity extends Activity implements OnClickListener, LoadListener,
        EffectListener {
    /**
     * Intent extra keys. The cropped-image key selects the first loading branch in onCreate, and
     * the original and trimmed keys are read only in that branch.
     */
    public static String originalPathExtra = "EXTRA_ORIGINAL_PATH";
    public static String croppedImagePathExtra = "EXTRA_CROPPED_IMAGE_PATH";
    public static String trimmedImagePathExtra = "EXTRA_TRIMMED_IMAGE_PATH";

    /**
     * Decoded in onCreate and given to EraseView in onImagesLoaded. Either may be null when
     * decoding fails, and originalBitmap is also null when no original path exists.
     */
    Bitmap croppedBitmap;
    Bitmap originalBitmap;

    private EraseView eraseView;
    private ImageButton doneButton;
    private RelativeLayout infoLayout;

    private TextView infoText, zoomText, deleteText, effectText, adderText;
    /**
     * croppedPath is where Done writes the full erased bitmap. cutoutWorkPath and originalWorkPath
     * are the work files in EditorState.OUTPUT_DIR, and a non-null originalWorkPath is what makes
     * the first effect ask for confirmation.
     */
    private String croppedPath, originalPath, trimmedPath, cutoutWorkPath, originalWorkPath;
    /**
     * Initialised true and not reassigned in this class.
     */
    private boolean cutMode = true;
    SeekBar brushSizeBar;
    ImageView sizeIcon, redoIcon, undoIcon;
    LinearLayout toolsLayout;
    /**
     * Turns true on the first applied effect and is never cleared here. After that, effects apply
     * without confirmation and finishEditing deletes the work files.
     */
    private boolean effectModeActive;
    /**
     * Receives the trimmed bitmap on Done and is returned to the caller under "path". It comes
     * from the trimmed-path extra or the editimagepath extra and may stay null.
     */
    protected String outputPath;
    /**
     * Shared by EffectTask, FilterTask and the Done flow. It is created in onCreate and not set
     * back to null in this class.
     */
    public ProgressDialog progressDialog;
    /**
     * Both hold drawable ids of effect menu items, or -1 after a reset to the original. They are 0
     * before any effect, and runEffectTask ignores both 0 and -1.
     */
    private int previousEffect;
    private int pendingEffect;
    private boolean baseEffectSet, stackedEffectSet;

    // Crops the bitmap to the bounding box of its non-transparent pixels.
    private static Bitmap trimBitmap(Bitmap bmp) {
        // Scans every pixel column by column, so the cost is width times height getPixel calls.
        // Only pixels equal to Color.TRANSPARENT count as empty.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int maxX = 0;
        int maxY = 0;
        // The minimums start one past the last index and the maximums at 0, so the first opaque
        // pixel pulls both into range. If no pixel is opaque, the minimums stay at width and
        // height.
        int minX = imgWidth, minY = imgHeight;

        for (int i = 0; i < bmp.getWidth(); i++) {
            for (int j = 0; j < bmp.getHeight(); j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    if (minY > j) {
                        minY = j;
                    }
                    if (maxY < j) {
                        maxY = j;
                    }
                    if (minX > i) {
                        minX = i;
                    }
                    if (maxX < i) {
                        maxX = i;
                    }
                }
            }
        }
        // Until this point maxX and maxY hold the largest opaque x and y. From here they hold
        // the width and height of the crop.
        maxX = maxX - minX + 1;
        maxY = maxY - minY + 1;
        // Example: opaque pixels spanning x 3..7 give a width of 7-3+1=5. With no opaque pixel,
        // maxX becomes 0-width+1, which is at most 0, so a fully transparent bitmap returns null,
        // and onClick then refuses to save.
        if (maxX > 0 && maxY > 0) {
            // The rectangle always lies inside the source, because minX, minY and the computed
            // sizes come from real pixel positions.
            return Bitmap.createBitmap(bmp, minX, minY, maxX, maxY);
        } else {
            return null;
        }
    }

    /**
     * Starts an EffectTask that first rebuilds the state left by the earlier effect `previous` and
     * then applies `effect` through applyBaseEffect. Only the three filter ids and the two flip
     * ids start a task. Any other value, such as 0 or -1, does nothing, so `effect` is not applied
     * either.
     */
    private void runEffectTask(int previous, int effect) {
        switch (previous) {
            case R.drawable.effect_blackandwhite_normal:
                new EffectTask(previous, effect).execute();
                break;

            case R.drawable.effect_sepia_normal:
                new EffectTask(previous, effect).execute();
                break;

            case R.drawable.effect_oldphoto_normal:
                new EffectTask(previous, effect).execute();
                break;

            case R.drawable.effect_fliphorizontal_normal:
                new EffectTask(previous, effect).execute();
                break;

            case R.drawable.effect_flipvertical_normal:
                new EffectTask(previous, effect).execute();
                break;

            default:
                break;
        }
    }

    /** Returns whether the bitmap was written. */
    private boolean saveBitmap(Bitmap b, String strFilePath) {
        // Any existing file at the path is removed first, so the new PNG replaces it.
        File file = new File(strFilePath);
        if (file != null) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            return false;
        }

        if (Uri.fromFile(file) == null) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            // PNG is lossless, so the quality argument has no effect. The returned value is
            // compress's own success flag. A FileNotFoundException from the constructor is an
            // IOException and falls through to false.
            fos = new FileOutputStream(strFilePath);
            if (null != fos) {
                return b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the early return of compress's result.
            StreamUtils.closeQuietly(fos);
        }
        return false;
    }

    /**
     * Writes one bitmap off the main thread and reports to the shared savedCount and saveFailed
     * fields when it finishes. The Done flow starts two of these.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmapToSave;
        String savePath;
        boolean saved;

        public SaveTask(Bitmap bitmap, String path) {
            bitmapToSave = bitmap;
            savePath = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Kept in a field so onPostExecute, which runs on the main thread, can read the
            // outcome.
            saved = saveBitmap(bitmapToSave, savePath);
            return null;
        }

        /**
         * onPostExecute runs on the main thread, so savedCount is only ever changed from one
         * thread. The editor finishes once both saves have completed, whichever order they
         * complete in. If either failed it stays open, so Done can be tapped again.
         */
        protected void onPostExecute(Void result) {
            Log.e("test", "done");
            savedCount++;
            saveFailed |= !saved;
            // Example: the cropped save succeeds and the trimmed save fails. The first callback
            // makes savedCount 1, and the second makes it 2 with saveFailed true, so the dialog
            // closes, the toast shows and both fields reset.
            if (savedCount == 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (saveFailed) {
                    savedCount = 0;
                    saveFailed = false;
                    Toast.makeText(EditActivity.this, R.string.unable_to_Save_image_check_disk, Toast.LENGTH_LONG).show();
                } else {
                    finishEditing();
                }
            }
        }
    }

    /**
     * Counts finished SaveTasks; the done flow expects exactly two saves. It is reset only after a
     * failed save, together with saveFailed.
     */
    int savedCount = 0;
    boolean saveFailed = false;

    /**
     * From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread-pool executor
     * lets the two saves run together. Older versions use execute.
     */
    private void executeSaveTask(SaveTask saveTask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            saveTask.execute();
        }
    }

    /**
     * A flip is applied on top of the image before it, so flips add up. A colour filter is
     * applied to EffectBitmaps.source, the last flip's result, once a flip has been chosen since
     * the last reset, and to the base image before that, so it replaces the previous filter
     * unless a flip came between them. baseEffectSet means a colour filter was chosen last, and
     * pendingEffect records which one. stackedEffectSet means a flip was chosen since the last
     * reset to the original, and previousEffect records the latest flip.
     */
    private void applyEffect(int effectResourceId) {
        // Set before the switch, so even an unknown id turns effect mode on and hides the texture
        // menu and the adder label.
        effectModeActive = true;
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        adderText.setVisibility(View.GONE);
        switch (effectResourceId) {

            // Reset: shows the base image and clears all chain state, so the next effect starts
            // from EditorState.baseBitmap. EffectBitmaps.source is not cleared here.
            case R.drawable.effect_orignal_normal:
                if (null != EditorState.baseBitmap) {
                    eraseView.setEffectBitmap(EditorState.baseBitmap);
                }
                baseEffectSet = false;
                stackedEffectSet = false;
                previousEffect = -1;
                pendingEffect = -1;
                break;

            case R.drawable.effect_sepia_normal:
                // Once a flip has been chosen, EffectTask takes the last flip's result from
                // EffectBitmaps.source without flipping again, and this filter is applied on top
                // of it. Without a flip, the filter starts from the base image. A second colour
                // filter therefore replaces the first one unless a flip came between them.
                if (stackedEffectSet) {
                    runEffectTask(previousEffect, effectResourceId);
                } else {
                    // apply sepia over orignal
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    // FilterTask filters whatever EditorState.effectBitmap points at. Pointing it
                    // at the base first makes this filter start from the unfiltered image.
                    applyBaseEffect(effectResourceId);
                }
                // Marks a colour filter as the latest choice, so a following flip first reapplies
                // pendingEffect through EffectTask and then flips the result.
                baseEffectSet = true;
                pendingEffect = effectResourceId;
                break;

            case R.drawable.effect_oldphoto_normal:
                // Same branching as sepia: the filter goes over the stored flip result once a flip
                // was chosen since the reset, and over the base image otherwise.
                if (stackedEffectSet) {
                    runEffectTask(previousEffect, effectResourceId);

                } else {
                    // apply oldfilm over orignal
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    applyBaseEffect(effectResourceId);
                }
                baseEffectSet = true;
                pendingEffect = effectResourceId;
                break;
            case R.drawable.effect_blackandwhite_normal:
                // Same branching as sepia and old photo, with the black-and-white filter.
                if (stackedEffectSet) {
                    runEffectTask(previousEffect, effectResourceId);

                } else {
                    // apply b n w over original
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    applyBaseEffect(effectResourceId);
                }

                baseEffectSet = true;
                pendingEffect = effectResourceId;
                break;
            case R.drawable.effect_fliphorizontal_normal:
                // A colour filter was chosen last. EffectTask reapplies that filter to
                // EffectBitmaps.source, or to the base when source is null, and applyBaseEffect
                // then flips the filtered bitmap.
                if (baseEffectSet) {
					runEffectTask(pendingEffect, effectResourceId);

				} else if (stackedEffectSet) {
                    // apply flip H original
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    // EffectTask then swaps in EffectBitmaps.source, the earlier flip's result, so
                    // the new flip is applied on top of the old one and the two combine.
                    runEffectTask(effectResourceId, effectResourceId);
                } else {
                    // First choice since the reset. applyBaseEffect flips the base image, because
                    // effectBitmap now points at it.
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    applyBaseEffect(effectResourceId);
                }

                // From here a flip is the latest choice. Later filters go through
                // runEffectTask(previousEffect, …) and start from EffectBitmaps.source.
                baseEffectSet = false;
                stackedEffectSet = true;
                previousEffect = effectResourceId;

                break;
            case R.drawable.effect_flipvertical_normal:
                // Mirrors the horizontal case, ending in a FlipEffectTask with FlipDirection.TOP.
                if (baseEffectSet) {
                    runEffectTask(pendingEffect, effectResourceId);

                } else if (stackedEffectSet) {
                    // apply flip V over orignal
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    runEffectTask(effectResourceId, effectResourceId);
                } else {
                    EditorState.effectBitmap = EditorState.baseBitmap;
                    applyBaseEffect(effectResourceId);
                }
                baseEffectSet = false;
                stackedEffectSet = true;
                previousEffect = effectResourceId;
                break;

            default:
                // Reached for ids outside the five effects and the reset. effectModeActive was
                // already set above.
                Toast.makeText(getBaseContext(), getString(R.string.effect_not_available),
                        Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Asks once before the first effect when an original work file exists. OK clears the view's
     * original and sets it to null before applyEffect. Cancel only closes the dialog, so effect
     * mode stays off and the next choice asks again.
     */
    private void showEffectConfirmDialog(final int effectResourceId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.layout_dialog, null, false);
        builder.setView(convertView);
        TextView splashText = (TextView) convertView.findViewById(R.id.textView1);
        splashText.setText(R.string.make_sure_if_you_apply_any_effect);
        Button bYes = (Button) convertView.findViewById(R.id.buttonDialogYes);
        Button bNo = (Button) convertView.findViewById(R.id.buttonDialogNo);
        bYes.setText(R.string.ok);
        bNo.setText(R.string.cancel);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The buttons belong to the inflated custom view, so their listeners are attached here
        // rather than through the builder.
        bYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eraseView.clearOriginal();
                eraseView.setOriginalBmp(null);
                applyEffect(effectResourceId);
                dialog.dismiss();
            }
        });

        bNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Applies one effect to the current state without chaining. Filters go through FilterTask on
     * EditorState.effectBitmap. Flips copy the current bitmap into EffectBitmaps.source and start
     * a FlipEffectTask with the view and this activity.
     */
    private void applyBaseEffect(int effectResourceId) {
        switch (effectResourceId) {
            case R.drawable.effect_orignal_normal:
                if (null != EditorState.baseBitmap) {
                    eraseView.setEffectBitmap(EditorState.baseBitmap);
                }
                break;
            case R.drawable.effect_sepia_normal:
                new FilterTask().execute(R.drawable.effect_sepia_normal);
                break;

            case R.drawable.effect_oldphoto_normal:
                new FilterTask().execute(R.drawable.effect_oldphoto_normal);
                break;

            case R.drawable.effect_blackandwhite_normal:
                new FilterTask().execute(R.drawable.effect_blackandwhite_normal);
                break;
            case R.drawable.effect_fliphorizontal_normal:
                // A recycled bitmap can't be drawn, so the base image stands in when effectBitmap
                // is missing or recycled.
                if (EditorState.effectBitmap != null && !EditorState.effectBitmap.isRecycled()) {
                    EffectBitmaps.source = EditorState.effectBitmap;
                    new FlipEffectTask(eraseView, this, FlipDirection.LEFT).execute(new String[0]);
                } else {
                    EffectBitmaps.source = EditorState.baseBitmap;
                    new FlipEffectTask(eraseView, this, FlipDirection.LEFT).execute(new String[0]);
                }
                break;
            case R.drawable.effect_flipvertical_normal:
                if (EditorState.effectBitmap != null && !EditorState.effectBitmap.isRecycled()) {
                    EffectBitmaps.source = EditorState.effectBitmap;
                    new FlipEffectTask(eraseView, this, FlipDirection.TOP).execute(new String[0]);
                } else {
                    EffectBitmaps.source = EditorState.baseBitmap;
                    new FlipEffectTask(eraseView, this, FlipDirection.TOP).execute(new String[0]);
                }
                break;

            default:
                Toast.makeText(getBaseContext(), getString(R.string.effect_not_available),
                        Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or can't be decoded. Callers
     * store that value and onImagesLoaded checks it.
     */
    public Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    @Override
    public void onImagesLoaded() {
        try {

            if (null != croppedBitmap) {
                eraseView.setBitmaps(croppedBitmap, originalBitmap);
            } else {

                Toast.makeText(this, R.string.failed_to_load, Toast.LENGTH_SHORT).show();

            }
        } catch (OutOfMemoryError e) {
            if (croppedBitmap != null) {
                croppedBitmap.recycle();
                croppedBitmap = null;
                System.gc();
            }
            Toast.makeText(this, getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEffectSelected(int resourceId) {
        if (effectModeActive) {
            applyEffect(resourceId);

        } else {
            if (originalWorkPath != null) {
                showEffectConfirmDialog(resourceId);
            } else {
                applyEffect(resourceId);
            }
        }
    }

    /**
     * Called once both saves succeed. It clears the view's drawing and cache first, then an ad may
     * show before finish().
     */
    public void finishEditing() {
        eraseView.clearDrawing();
        eraseView.destroyDrawingCache();
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }

        // The work files are removed only once an effect was applied and both paths are known.
        if (effectModeActive && originalWorkPath != null && null != cutoutWorkPath) {
            File originalFile = new File(originalWorkPath);
            if (originalFile.exists()) {
                originalFile.delete();
            }
            File cutoutFile = new File(cutoutWorkPath);
            if (cutoutFile.exists()) {
                cutoutFile.delete();
            }
        }

        // A result is set only when the caller passed the "result return" extra and a non-empty
        // output path exists. Otherwise finish() leaves the default RESULT_CANCELED.
        if (outputPath != null && !"".equals(outputPath)) {
            if (getIntent().getBooleanExtra("result return", false)) {
                Intent intent = new Intent();
                intent.putExtra("path", outputPath);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Tool-bar handlers: each marks its own icon selected and the others normal, then sets
     * EraseView's modes. Adder turns adder mode on and shows the brush tools, while zoom, effect
     * and erase turn it off.
     */
    public void onAdderClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable topImgAdder = getResources().getDrawable(R.drawable.btn_adder_selected);
        adderText.setCompoundDrawablesWithIntrinsicBounds(null, topImgAdder, null, null);
        Drawable topImgDelete = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteText.setCompoundDrawablesWithIntrinsicBounds(null, topImgDelete, null, null);
        Drawable topImgZoom = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomText.setCompoundDrawablesWithIntrinsicBounds(null, topImgZoom, null, null);
        Drawable topImgEffect = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectText.setCompoundDrawablesWithIntrinsicBounds(null, topImgEffect, null, null);

        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(true);
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        // Shows a loaded ad, then leaves through the default back handling without saving
        // anything.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Done: the dialog from onCreate is reused, and its message is switched to the save
            // text.
            case R.id.imageButtonIcDone: {
                if (null == progressDialog) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setCancelable(false);
                progressDialog.setTitle(getString(R.string.please_wait));
                progressDialog.setMessage(getString(R.string.save_process_in_progress));
                progressDialog.show();
                // trimBitmap reads every pixel here on the main thread, before either save task
                // starts.
                Bitmap erasedBitmap = eraseView.getErasedBitmap();
                Bitmap trimmedBitmap = trimBitmap(erasedBitmap);
                if (null != trimmedBitmap) {

                    Log.e("devlog", "erasedBitmap " + erasedBitmap.isRecycled());
                    Log.e("devlog", "trimmedBitmap " + trimmedBitmap.isRecycled());
                    // The untrimmed bitmap goes to croppedPath and the trimmed one to outputPath.
                    // SaveTask.onPostExecute counts both and finishes the editor only when both
                    // succeed.
                    SaveTask saveTaskCropped = new SaveTask(erasedBitmap, croppedPath);
                    SaveTask saveTaskTrimmed = new SaveTask(trimmedBitmap, outputPath);
                    executeSaveTask(saveTaskCropped);
                    executeSaveTask(saveTaskTrimmed);
                } else {
                    // A fully transparent result is not saved, and the editor stays open.
                    progressDialog.dismiss();
                    Toast.makeText(this, R.string.empty_image_Can_not_be_Saved, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.imageButtonActivityStickerCloseNotification: {
                // INVISIBLE keeps the banner's space in the layout.
                infoLayout.setVisibility(View.INVISIBLE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_advanced);
        eraseView = (EraseView) findViewById(R.id.sticker);
        eraseView.setLoadListener(this);
        doneButton = (ImageButton) findViewById(R.id.imageButtonIcDone);
        brushSizeBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
        infoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        infoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        deleteText = (TextView) findViewById(R.id.textView_delete);
        adderText = (TextView) findViewById(R.id.textView_adder);
        zoomText = (TextView) findViewById(R.id.textView_zoom);
        effectText = (TextView) findViewById(R.id.textView_effect);
        sizeIcon = (ImageView) findViewById(R.id.imageView_size);
        redoIcon = (ImageView) findViewById(R.id.imageView_redo);
        undoIcon = (ImageView) findViewById(R.id.imageView_undo);

        toolsLayout = (LinearLayout) findViewById(R.id.linearLayout_tools);

        // Because cutMode is true, the Done button is shown with the cut message.
        if (cutMode) {
            doneButton.setVisibility(View.VISIBLE);
            infoText.setText(getString(R.string.label_screen_2_cut_message));
        } else {
            infoText.setText(getString(R.string.label_screen_1_paste_message));
            doneButton.setVisibility(View.GONE);
        }

        Intent i = getIntent();

        // Two entry modes. A fresh cut, marked by the cropped-image extra, loads the work files
        // derived from its name. An edit, marked by editimagepath, reuses the work files if both
        // exist and otherwise edits the image itself.
        if (null != i && (i.getStringExtra(croppedImagePathExtra) != null)) {
            String destDir = EditorState.OUTPUT_DIR + File.separatorChar;
            String imagePath = i.getStringExtra(croppedImagePathExtra);
            originalPath = i.getStringExtra(originalPathExtra);
            trimmedPath = i.getStringExtra(trimmedImagePathExtra);
            if (null != imagePath) {

                File file = new File(imagePath);
                String name = file.getName();
                // Work-file name: the file name loses its extension and every CUT_MARKER
                // occurrence, so "abc.jpg" becomes "abc" and gives destDir + "abc" + CUTOUT_SUFFIX
                // + ".png". The name needs a dot, because lastIndexOf returns -1 without one and
                // substring would throw.
                name = name.substring(0, name.lastIndexOf("."));
                name = name.replace(EditorState.CUT_MARKER, "");

                // The cutout is read from the work path, not from imagePath. If that file is
                // absent, croppedBitmap is null and onImagesLoaded reports a failure.
                cutoutWorkPath = destDir + name + EditorState.CUTOUT_SUFFIX + ".png";
                croppedPath = cutoutWorkPath;
                croppedBitmap = loadBitmap(cutoutWorkPath);
                if (originalPath != null) {
                    originalWorkPath = destDir + name + EditorState.ORIGINAL_SUFFIX
                            + ".png";
                    originalBitmap = loadBitmap(originalWorkPath);
                } else {

                    // With no original path, the adder label is hidden and originalWorkPath stays
                    // null, so effects apply without confirmation.
                    adderText.setVisibility(View.GONE);
                }
            } else {
                adderText.setVisibility(View.GONE);
            }
            // May be null when the trimmed-path extra is absent; finishEditing then sets no
            // result.
            outputPath = trimmedPath;

        } else if (null != i && i.getStringExtra("editimagepath") != null) {
            String destDir = EditorState.OUTPUT_DIR + File.separatorChar;
            String imagePath = i.getStringExtra("editimagepath");
            if (null != imagePath) {

                File file = new File(imagePath);
                String name = file.getName();
                name = name.substring(0, name.lastIndexOf("."));
                name = name.replace(EditorState.CUT_MARKER, "");

                croppedPath = destDir + name + EditorState.CUTOUT_SUFFIX + ".png";
                originalPath = destDir + name + EditorState.ORIGINAL_SUFFIX + ".png";
                // The work files are reused only when both exist. Only then is the adder shown and
                // originalWorkPath set, which makes the first effect ask for confirmation.
                if (new File(croppedPath).exists() && new File(originalPath).exists()) {
                    croppedBitmap = loadBitmap(croppedPath);
                    originalBitmap = loadBitmap(originalPath);
                    adderText.setVisibility(View.VISIBLE);
                    originalWorkPath = originalPath;
                    cutoutWorkPath = croppedPath;
                } else {
                    // Otherwise the image itself is edited as the cutout, with no original, and
                    // Done overwrites it through outputPath.
                    croppedBitmap = loadBitmap(imagePath);
                    adderText.setVisibility(View.GONE);
                }
            }
            outputPath = imagePath;

        } else {

            // finish() does not stop this method, so the seek bar and menu setup below still run.
            Toast.makeText(this, getString(R.string.txt_no_cut_photo_to_edit), Toast.LENGTH_LONG).show();
            finish();
        }

        // The listener is attached after setProgress, so the initial 50 is not sent to EraseView.
        brushSizeBar.setProgress(50);
        brushSizeBar.setMax(100);

        brushSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brush size never goes below 5: progress 0 to 5 gives 5, 6 gives 6, and so on up
                // to 100.
                if (progress < 6) {
                    eraseView.setBrushSize(5);
                } else {
                    eraseView.setBrushSize(progress);
                }
            }
        });

        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }

        // Replaces any dialog created earlier. Its effect message is what EffectTask and
        // FilterTask show until Done changes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.apply_effect));
        // Builds the effect menu from EditorState's icon and label arrays, passing this activity
        // in.
        TextureMenuBuilder.build(this, (LinearLayout) findViewById(R.id.textureLayout), this, EditorState.effectMenuIcons,
                EditorState.effectMenuLabels);
    }

    public void onDeleteClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable topImgAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderText.setCompoundDrawablesWithIntrinsicBounds(null, topImgAdder, null, null);
        Drawable topImgDelete = getResources().getDrawable(R.drawable.btn_erase_selected);
        deleteText.setCompoundDrawablesWithIntrinsicBounds(null, topImgDelete, null, null);
        Drawable topImgZoom = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomText.setCompoundDrawablesWithIntrinsicBounds(null, topImgZoom, null, null);
        Drawable topImgEffect = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectText.setCompoundDrawablesWithIntrinsicBounds(null, topImgEffect, null, null);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
    }

    @Override
    protected void onDestroy() {
        // Releases the view's resources and recycles the cutout. After recycle the bitmap can't be
        // used, so croppedBitmap is cleared.
        eraseView.release();
        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    public void onEffectClicked(View view) {

        // The effect tool shows the texture menu, hides the brush tools and turns only effect mode
        // on in EraseView.
        findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
        toolsLayout.setVisibility(View.INVISIBLE);

        Drawable topImgAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderText.setCompoundDrawablesWithIntrinsicBounds(null, topImgAdder, null, null);
        Drawable topImgDelete = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteText.setCompoundDrawablesWithIntrinsicBounds(null, topImgDelete, null, null);
        Drawable topImgZoom = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomText.setCompoundDrawablesWithIntrinsicBounds(null, topImgZoom, null, null);
        Drawable topImgEffect = getResources().getDrawable(R.drawable.btn_effects_selected);
        effectText.setCompoundDrawablesWithIntrinsicBounds(null, topImgEffect, null, null);

        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Sub-tools: redo and undo hide the size bar and call the view, while size shows the bar. Each
     * of them turns zoom off.
     */
    public void onRedoClick(View view) {
        redoIcon.setImageResource(R.drawable.btn_redo_selected);
        undoIcon.setImageResource(R.drawable.btn_undo_normal);
        sizeIcon.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.redo();
    }

    public void onSizeClick(View view) {
        redoIcon.setImageResource(R.drawable.btn_redo_normal);
        sizeIcon.setImageResource(R.drawable.btn_brushsize_selected);
        undoIcon.setImageResource(R.drawable.btn_undo_normal);
        eraseView.setZoom(false);
        brushSizeBar.setVisibility(View.VISIBLE);
    }

    public void onUndoClick(View view) {
        redoIcon.setImageResource(R.drawable.btn_redo_normal);
        undoIcon.setImageResource(R.drawable.btn_undo_selected);
        sizeIcon.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.undo();

    }

    /**
     * Zoom hides both the texture menu and the brush tools, and only zoom mode is on.
     */
    public void onZoomClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.INVISIBLE);

        Drawable topImgAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderText.setCompoundDrawablesWithIntrinsicBounds(null, topImgAdder, null, null);
        Drawable topImgDelete = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteText.setCompoundDrawablesWithIntrinsicBounds(null, topImgDelete, null, null);
        Drawable topImgZoom = getResources().getDrawable(R.drawable.btn_zoom_selected);
        zoomText.setCompoundDrawablesWithIntrinsicBounds(null, topImgZoom, null, null);
        Drawable topImgEffect = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectText.setCompoundDrawablesWithIntrinsicBounds(null, topImgEffect, null, null);

        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Rebuilds the effect named by effectId from EffectBitmaps.source and stores it in
     * EditorState.effectBitmap and EffectBitmaps.source, then applies nextEffect on top through
     * applyBaseEffect.
     */
    class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
        int effectId;
        int nextEffect;

        public EffectTask(int effectId, int nextEffect) {
            this.effectId = effectId;
            this.nextEffect = nextEffect;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // Without a base image nothing changes, and the current effectBitmap is returned.
            if (EditorState.baseBitmap != null) {
                try {
                    switch (effectId) {
                        case R.drawable.effect_sepia_normal:
                            // Sepia and old photo check source only for null, while black and
                            // white and both flips also skip a recycled source.
                            if (EffectBitmaps.source != null) {
                                EditorState.effectBitmap = BitmapFilters.toSepia(
                                        EffectBitmaps.source);
                            } else {
                                EditorState.effectBitmap = BitmapFilters.toSepia(
                                        EditorState.baseBitmap);
                            }
                            break;
                        case R.drawable.effect_oldphoto_normal:
                            if (EffectBitmaps.source != null) {
                                EditorState.effectBitmap = BitmapFilters.toOldPhoto(
                                        EffectBitmaps.source);
                            } else {
                                EditorState.effectBitmap = BitmapFilters.toOldPhoto(
                                        EditorState.baseBitmap);
                            }
                            break;
                        case R.drawable.effect_blackandwhite_normal:
                            if (EffectBitmaps.source != null && !EffectBitmaps.source.isRecycled()) {
                                EditorState.effectBitmap = BitmapFilters.toBlackAndWhite(
                                        EffectBitmaps.source);
                            } else {
                                EditorState.effectBitmap = BitmapFilters.toBlackAndWhite(
                                        EditorState.baseBitmap);
                            }
                            break;
                        // The flip is not redone here: the bitmap already in source is taken as it
                        // is, and applyBaseEffect then applies nextEffect to it.
                        case R.drawable.effect_fliphorizontal_normal:
                            if (EffectBitmaps.source != null && !EffectBitmaps.source.isRecycled()) {
                                EditorState.effectBitmap = EffectBitmaps.source;
                            } else {
                                EditorState.effectBitmap = EditorState.baseBitmap;
                            }
                            break;
                        case R.drawable.effect_flipvertical_normal:
                            if (EffectBitmaps.source != null && !EffectBitmaps.source.isRecycled()) {
                                EditorState.effectBitmap = EffectBitmaps.source;
                            } else {
                                EditorState.effectBitmap = EditorState.baseBitmap;
                            }
                            break;
                    }
                } catch (OutOfMemoryError e) {
                    // The null result is not used: onPostExecute reads EditorState.effectBitmap,
                    // so the chain continues with whatever that holds.
                    e.printStackTrace();
                    return null;
                }
            }
            return EditorState.effectBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The next flip or filter then starts from the freshly built bitmap, or from the base
            // when that bitmap is unusable.
            if (EditorState.effectBitmap != null && !EditorState.effectBitmap.isRecycled()) {
                EffectBitmaps.source = EditorState.effectBitmap;
            } else {
                EffectBitmaps.source = EditorState.baseBitmap;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
                // nextEffect is applied only inside this check. progressDialog is set in onCreate
                // and not cleared in this class.
                applyBaseEffect(nextEffect);
            }
        }

    }

    /**
     * Replaces EditorState.effectBitmap with a filtered copy of it and shows the copy. A filter id
     * of 0 yields null and leaves the view unchanged.
     */
    class FilterTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            // Shows the shared dialog with whatever message it last received.
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap result = null;

            // Cases 4 and 5 (vintage and sepia) match plain numbers, not drawable ids. The only
            // callers pass drawable ids, so these two cases are never reached.
            int filter = params[0];

            if (filter != 0) {
                // With no effectBitmap, result takes that null value, so the view is left
                // unchanged.
                if (EditorState.effectBitmap != null) {

                    // apply the current filter
                    try {
                        // Each filter call assigns a new bitmap to EditorState.effectBitmap, built
                        // from the current one.
                        switch (filter) {

                            case R.drawable.effect_sepia_normal:
                                EditorState.effectBitmap = BitmapFilters.toSepia(
                                        EditorState.effectBitmap);
                                break;
                            case R.drawable.effect_oldphoto_normal:
                                EditorState.effectBitmap = BitmapFilters.toOldPhoto(
                                        EditorState.effectBitmap);
                                break;
                            case R.drawable.effect_blackandwhite_normal:
                                EditorState.effectBitmap = BitmapFilters.toBlackAndWhite(
                                        EditorState.effectBitmap);
                                break;

                            case 4:
                                EditorState.effectBitmap = BitmapFilters.toVintage(
                                        EditorState.effectBitmap);
                                break;

                            case 5:
                                EditorState.effectBitmap = BitmapFilters.toSepia(
                                        EditorState.effectBitmap);
                                break;
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return result;
                    }


                }
                // Set after the switch, so an id that matches no case returns the unchanged
                // bitmap, and the view is given it again.
                result = EditorState.effectBitmap;

            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The view receives EditorState.effectBitmap, which is the same bitmap as result.
            if (result != null) {
                eraseView.setEffectBitmap(EditorState.effectBitmap);
            }
        }
    }
}
