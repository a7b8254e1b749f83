package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.PointerInfo;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.ImageLoader;
import com.km.photoblendcollages.util.SettingsPrefs;
import com.km.photoblendcollages.views.SmartBlendView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Cuts a free-form or shaped region out of a photo. The cut is saved as OUTPUT_DIR/T_cut.png
 * (trimmed to its content) with its work files T/cutout.png and T/original.png, then it is either
 * returned to the caller ("result return") or opened in EditActivity.
 */
public class CutActivity extends Activity implements SmartBlendView.CutListener {

    public enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, HEART, STAR
    }

    /** Set by the home screen: the next open starts again from the free-form mode. */
    public static boolean resetState;
    /** False only while the cut files are being written. */
    public static boolean isReady = true;

    /** The mode last chosen, kept between opens. */
    private static CutMode lastMode = CutMode.FREE_FORM;

    private SmartBlendView cutView;
    /** The photo fitted into a square as wide as the view's clippingRect. */
    private Bitmap squareBitmap;
    /** True when the cut was finished with "Edit" rather than "Done". */
    private boolean openAdvanceEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        // The flag is used up by one open.
        if (resetState) {
            lastMode = CutMode.FREE_FORM;
            resetState = false;
        }
        cutView = (SmartBlendView) findViewById(R.id.cutView);
        cutView.setOnActionListener(this);
        cutView.setDrawColor(SettingsPrefs.getPickedColor(this));

        // The photo is fitted to the view's clippingRect, which is known only after layout.
        cutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layouts do not load the photo again.
                cutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                loadPhoto(getIntent().getStringExtra("url"));
            }
        });
    }

    private void loadPhoto(String path) {
        // The photo is fitted into a square as wide as the clipping rect.
        int side = cutView.getClippingRect().width();
        Bitmap photo = ImageLoader.load(this, side, side, true, null, path);
        // Leaves the screen rather than work without squareBitmap.
        if (photo == null) {
            Toast.makeText(this, R.string.failed_to_load, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The whole photo, fitted and centred on a transparent square, so nothing is distorted.
        squareBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // With a side of 600 and a 1200x800 photo the scale is 0.5, and the 600x400 result sits
        // from y 100 to 500.
        float scale = Math.min((float) side / photo.getWidth(), (float) side / photo.getHeight());
        float width = photo.getWidth() * scale;
        float height = photo.getHeight() * scale;
        RectF target = new RectF((side - width) / 2, (side - height) / 2, (side + width) / 2, (side + height) / 2);
        new Canvas(squareBitmap).drawBitmap(photo, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));

        cutView.setImages(squareBitmap, squareBitmap);
        cutView.setMode(true);
        cutView.setCutMode(lastMode);
        cutView.invalidate();
    }

    private void selectMode(CutMode mode) {
        lastMode = mode;
        cutView.setCutMode(mode);
    }

    public void onClickFreeForm(View view) {
        selectMode(CutMode.FREE_FORM);
    }

    public void onClickSquare(View view) {
        selectMode(CutMode.SQUARE);
    }

    public void onClickCircle(View view) {
        selectMode(CutMode.CIRCLE);
    }

    public void onClickHeart(View view) {
        selectMode(CutMode.HEART);
    }

    public void onClickStar(View view) {
        selectMode(CutMode.STAR);
    }

    public void onClickDone(View view) {
        openAdvanceEdit = false;
        cutView.finishCut();
    }

    public void onClickEdit(View view) {
        openAdvanceEdit = true;
        cutView.finishCut();
    }

    @Override
    public void onCut(RectF bounds, Path path, List<Point> points) {
        // view coordinates -> square bitmap coordinates
        Rect clip = cutView.getClippingRect();
        Matrix toBitmap = new Matrix();
        // Translate first, then scale. With the clip at (40,100), 300 wide, and a 600 square, view
        // point (190,250) becomes (300,300).
        toBitmap.setTranslate(-clip.left, -clip.top);
        float scale = (float) squareBitmap.getWidth() / clip.width();
        toBitmap.postScale(scale, scale);
        Path bitmapPath = new Path();
        path.transform(toBitmap, bitmapPath);

        // the photo's pixels inside the path, transparent outside
        Bitmap cutout = Bitmap.createBitmap(squareBitmap.getWidth(), squareBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutout);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path is drawn opaque first as a mask. SRC_IN then keeps the photo only where the
        // mask has alpha; anti-aliasing softens its edge.
        canvas.drawPath(bitmapPath, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(squareBitmap, 0, 0, paint);

        Rect content = contentBounds(cutout);
        // Null when the path encloses nothing, or only the transparent margin of the square.
        if (content == null) {
            Toast.makeText(this, R.string.msg_select_some_Area, Toast.LENGTH_SHORT).show();
            // starts the current mode over, so the next stroke is a new cut
            cutView.setCutMode(cutView.getCutMode());
            return;
        }
        Bitmap trimmed = Bitmap.createBitmap(cutout, content.left, content.top, content.width(),
                content.height());

        // One timestamp for all three files, so they share a name prefix.
        long time = System.currentTimeMillis();
        String trimmedPath = EditorState.OUTPUT_DIR + "/" + time + EditorState.CUT_MARKER + ".png";
        String cutoutPath = EditorState.OUTPUT_DIR + "/" + time + EditorState.CUTOUT_SUFFIX + ".png";
        String originalPath = EditorState.OUTPUT_DIR + "/" + time + EditorState.ORIGINAL_SUFFIX + ".png";
        // Other screens see isReady false while files are written. The finally block sets it back
        // on success and on failure.
        isReady = false;
        try {
            writePng(trimmed, trimmedPath);
            writePng(cutout, cutoutPath);
            writePng(squareBitmap, originalPath);
        } catch (IOException e) {
            Toast.makeText(this, R.string.unable_to_Save_image_check_disk, Toast.LENGTH_LONG).show();
            // Stays open, so the user can try the cut again.
            return;
        } finally {
            isReady = true;
        }

        // A caller that asked for a result gets the trimmed path and whether "Edit" was pressed.
        // Otherwise EditActivity is started.
        if (getIntent().getBooleanExtra("result return", false)) {
            Intent result = new Intent();
            result.putExtra("path", trimmedPath);
            result.putExtra("open advance edit", openAdvanceEdit);
            setResult(RESULT_OK, result);
        } else {
            Intent edit = new Intent(this, EditActivity.class);
            // The trimmed file is passed both as the cropped image and as the trimmed image.
            edit.putExtra(EditActivity.croppedImagePathExtra, trimmedPath);
            edit.putExtra(EditActivity.originalPathExtra, originalPath);
            edit.putExtra(EditActivity.trimmedImagePathExtra, trimmedPath);
            startActivity(edit);
        }
        finish();
    }

    @Override
    public void onItemChanged(Object item, PointerInfo pointerInfo) {
    }

    /** The smallest rect holding every pixel that is not fully transparent, or null if none is. */
    private static Rect contentBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel: a 1000x1000 bitmap takes 4 MB here.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Starting past the opposite edges lets the first visible pixel set all four bounds; right
        // still below 0 means none was found.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Alpha is the top byte; >>> keeps the sign bit from spreading.
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Right and bottom are exclusive, so a single pixel at (5,7) gives Rect(5,7,6,8).
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    private static void writePng(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // Creates the output folder if it does not exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG keeps the transparency of the cut; the quality value has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even if compress throws.
            out.close();
        }
    }
}
