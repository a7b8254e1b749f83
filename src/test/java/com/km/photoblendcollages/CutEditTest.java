/*
 * Checks cutting a photo and refining the cut. CutActivity takes a photo path, the tests drag a
 * rectangle on its cut view and press Done, Edit or Square, and EditActivity then erases, restores
 * or applies effects. Results are read from files under EditorState.OUTPUT_DIR and from the shared
 * EditorState bitmaps. halves() supplies a photo that is red on its left half and blue on its
 * right, so any saved pixel's colour shows where it came from. Each cut writes a trimmed _cut.png
 * plus a folder of the same stem holding cutout.png and original.png, which cuts() and work()
 * locate.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photoblendcollages.effects.EffectBitmaps;
import com.km.photoblendcollages.effects.FlipDirection;
import com.km.photoblendcollages.effects.FlipEffectTask;
import com.km.photoblendcollages.screens.CutActivity;
import com.km.photoblendcollages.screens.EditActivity;
import com.km.photoblendcollages.screens.StartScreen;
import com.km.photoblendcollages.util.BitmapFilters;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.views.EraseView;
import com.km.photoblendcollages.views.SmartBlendView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 5 (cut a photo) and 6 (refine a cut), on a photo red on the left, blue on the right. */
@RunWith(RobolectricTestRunner.class)
public class CutEditTest {
    /**
     * Edge in pixels of the square region cutRect measures; px() scales fractions by it, so
     * editor() or cutRect must set it first.
     */
    private int side;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        // Clears earlier cuts, so cuts() and work() find only this test's files.
        delete(new File(EditorState.OUTPUT_DIR));
    }

    static void delete(File f) {
        // Children go first because a directory must be empty to be deleted; listFiles is null for
        // plain files and missing paths, which ends the recursion.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    static String halves(int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas canvas = new Canvas(b);
        // Clipping to the right half limits drawColor to it: a 400 x 400 photo is red for x below
        // 200 and blue from 200 on.
        canvas.clipRect(w / 2, 0, w, h);
        canvas.drawColor(Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/halves.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Dated an hour ahead; the start-screen test picks the gallery grid's first item and
        // expects this photo there.
        file.setLastModified(System.currentTimeMillis() + 3600000);
        return file.getPath();
    }

    static CutActivity cutScreen(String photo, boolean resultReturn) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class).putExtra("url", photo);
        // With result return true the screen hands the path back and finishes; with false Done
        // opens the editor, as the tests below show.
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, in.putExtra("result return", resultReturn))
                .setup().get();
        TestSupport.idle();
        return cut;
    }

    /** A free-form rectangle over fractions l, t, r, b of the photo's square; returns its side. */
    static int cutRect(Activity cut, float l, float t, float r, float b) {
        SmartBlendView v = cut.findViewById(R.id.cutView);
        Rect c = v.getClippingRect();
        int w = c.width();
        // All offsets are fractions of the clip's width, treating the area as square: with the
        // clip at left 50, top 100 and width 300, l and t of 0.2 put the first corner at (110,
        // 160).
        TestSupport.drag(v, c.left + l * w, c.top + t * w, c.left + r * w, c.top + t * w,
                c.left + r * w, c.top + b * w, c.left + l * w, c.top + b * w);
        return w;
    }

    static File[] cuts() {
        // Only trimmed cut files match; the per-cut work folders don't end in _cut.png.
        File[] files = new File(EditorState.OUTPUT_DIR).listFiles((d, n) -> n.endsWith("_cut.png"));
        return files == null ? new File[0] : files;
    }

    static File work(String name) {
        // Turns X_cut.png into X/name.png, the work file beside the first cut; with no cut yet,
        // indexing the empty array throws.
        return new File(cuts()[0].getPath().replace("_cut.png", "/" + name + ".png"));
    }

    private int px(File f, float fx, float fy) {
        // Scales fractions by side, so the file is read as side pixels across, as the cutout and
        // original are.
        return TestSupport.png(f.getPath()).getPixel((int) (fx * side), (int) (fy * side));
    }

    private EditActivity editor() throws Exception {
        CutActivity cut = cutScreen(halves(400, 400), false);
        // A 400 x 400 halves photo cut over 0.2 to 0.6 of the square, so the cut straddles the
        // red-blue border at 0.5.
        side = cutRect(cut, 0.2f, 0.2f, 0.6f, 0.6f);
        click(cut, R.id.buttonDone);
        return TestSupport.next(cut, EditActivity.class);
    }

    private static void stroke(EditActivity edit, int size, float fy) {
        stroke(edit, size, fy, 0.1f, 0.7f);
    }

    /**
     * A stroke across the editor's view at height fy of the bitmap, from fx0 to fx1 of its width,
     * with the seek bar at size.
     */
    private static void stroke(EditActivity edit, int size, float fy, float fx0, float fx1) {
        ((SeekBar) edit.findViewById(R.id.seekBarBrushSize)).setProgress(size);
        EraseView v = edit.findViewById(R.id.sticker);
        float bw = EditorState.baseBitmap.getWidth();
        // Fit scale of a square bitmap in the view, using its width for both axes: a 600 x 800
        // view and a 400 px bitmap give s = 1.5, x = 0 and y = 100 + fy * 600.
        float s = Math.min(v.getWidth() / bw, v.getHeight() / bw);
        float x = (v.getWidth() - bw * s) / 2;
        float y = (v.getHeight() - bw * s) / 2 + fy * bw * s;
        TestSupport.drag(v, x + fx0 * bw * s, y, x + fx1 * bw * s, y);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static void effect(EditActivity edit, int index) {
        click(edit, R.id.textView_effect);
        ((ViewGroup) edit.findViewById(R.id.textureLayout)).getChildAt(index).performClick();
        // Every effect asks for confirmation; Yes applies it.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialogYes).performClick();
        TestSupport.idle();
    }

    static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Compares each 8-bit channel, blue first and alpha last, allowing up to 3 of
            // difference for rounding; the message shows the actual colour in hex.
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 3);
        }
    }

    // StartScreen -> gallery -> CutActivity -> free-form cut -> EditActivity with the three files.
    @Test
    public void cutFromStartScreenSavesTheCutAndOpensTheEditor() throws Exception {
        // Written first, so it exists when the gallery lists pictures.
        halves(400, 400);
        StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
        click(start, R.id.buttonCut);
        GalleryTabActivity gallery = TestSupport.next(start, GalleryTabActivity.class);
        // Picks the first gallery item, halves, and hands the gallery's result back to
        // StartScreen.
        TestSupport.find(gallery.getWindow().getDecorView(), GridView.class).get(0).performItemClick(null, 0, 0);
        TestSupport.returnResult(start, gallery.getIntent(), gallery);
        CutActivity cut = TestSupport.next(start, CutActivity.class);
        // The Square button's label must fit on one line.
        assertEquals(1, ((Button) cut.findViewById(R.id.buttonSquare)).getLineCount());
        side = cutRect(cut, 0.2f, 0.2f, 0.6f, 0.6f);
        click(cut, R.id.buttonDone);
        EditActivity edit = TestSupport.next(cut, EditActivity.class);

        assertEquals(1, cuts().length);
        Bitmap t = TestSupport.png(cuts()[0].getPath());
        // The trimmed cut is the rectangle's size, 0.4 of side, within 2 px.
        assertEquals(0.4f * side, t.getWidth(), 2);
        assertEquals(0.4f * side, t.getHeight(), 2);
        int y = t.getHeight() / 2;
        // Its left edge comes from 0.2 of the photo, red; its right edge from 0.6, blue.
        assertColor(Color.RED, t.getPixel(2, y));
        assertColor(Color.BLUE, t.getPixel(t.getWidth() - 2, y));
        // In the full-size cutout, 0.1 is outside the rectangle, 0.4 is inside on red, and 0.7 is
        // outside on blue, which the original still keeps.
        assertColor(Color.TRANSPARENT, px(work("cutout"), 0.1f, 0.1f));
        assertColor(Color.RED, px(work("cutout"), 0.4f, 0.4f));
        assertColor(Color.TRANSPARENT, px(work("cutout"), 0.7f, 0.4f));
        assertColor(Color.BLUE, px(work("original"), 0.7f, 0.4f));
        assertTrue(cut.isFinishing());
        // The adder tool is shown for a fresh cut.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.textView_adder).getVisibility());
        assertColor(Color.RED, EditorState.baseBitmap.getPixel((int) (0.4f * side), (int) (0.4f * side)));
    }

    // A square cut gives a trimmed file the size of the square.
    @Test
    @Config(qualifiers = "w600dp-h800dp")
    public void squareCutIsTrimmedToTheSquare() throws Exception {
        // At this screen size the square comes out 300 px, and the trimmed file matches it.
        CutActivity cut = cutScreen(halves(400, 400), true);
        click(cut, R.id.buttonSquare);
        TestSupport.render(cut.findViewById(R.id.cutView));
        click(cut, R.id.buttonDone);
        Bitmap t = TestSupport.png(shadowOf(cut).getResultIntent().getStringExtra("path"));
        assertEquals(300, t.getWidth());
        assertEquals(300, t.getHeight());
    }

    // With "result return", Edit returns the path and "open advance edit"; Done returns it false.
    @Test
    public void resultReturnHandsBackThePathAndTheEditChoice() throws Exception {
        // Each button in turn, on a fresh screen and the same photo.
        for (int button : new int[]{R.id.buttonEdit, R.id.buttonDone}) {
            CutActivity cut = cutScreen(halves(400, 400), true);
            cutRect(cut, 0.2f, 0.2f, 0.6f, 0.6f);
            click(cut, button);
            assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
            Intent result = shadowOf(cut).getResultIntent();
            assertTrue(new File(result.getStringExtra("path")).exists());
            assertEquals(button == R.id.buttonEdit, result.getBooleanExtra("open advance edit", false));
            // In result mode nothing else is started, not even the editor.
            assertNull(shadowOf(cut).getNextStartedActivity());
            assertTrue(cut.isFinishing());
        }
    }

    // No area, or one off the photo, toasts and writes nothing; the next cut works. A bad photo finishes.
    @Test
    public void emptyCutToastsAndWritesNothing() throws Exception {
        // A 400 x 200 photo; Done before any drag is refused.
        CutActivity cut = cutScreen(halves(400, 200), false);
        click(cut, R.id.buttonDone);
        assertEquals(cut.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());
        // Rows 0.02 to 0.2 of the square lie off this wide photo, so this area is refused too.
        cutRect(cut, 0.2f, 0.02f, 0.6f, 0.2f);
        // Resetting makes the next assert see a new toast rather than the first one.
        ShadowToast.reset();
        click(cut, R.id.buttonDone);
        assertEquals(cut.getString(R.string.msg_select_some_Area), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cuts().length);
        assertFalse(cut.isFinishing());
        cutRect(cut, 0.2f, 0.3f, 0.6f, 0.7f);
        click(cut, R.id.buttonDone);
        assertEquals(1, cuts().length);

        // A path to a file that doesn't exist can't load, so the screen toasts and finishes.
        cut = cutScreen(new File(EditorState.OUTPUT_DIR, "none.png").getPath(), false);
        assertEquals(cut.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
        assertTrue(cut.isFinishing());
    }

    // Erase, undo, redo, then the adder in a second session, each seen in the file Done saves.
    @Test
    public void strokesEraseAndRestoreInTheSavedCut() throws Exception {
        EditActivity edit = editor();
        // Erase bands at 0.3 and 0.5, undo both, then redo the first: 0.3 stays erased, 0.5 is
        // back, and 0.4 was never touched.
        stroke(edit, 20, 0.3f);
        stroke(edit, 20, 0.5f);
        click(edit, R.id.imageView_undo);
        click(edit, R.id.imageView_undo);
        click(edit, R.id.imageView_redo);
        click(edit, R.id.imageButtonIcDone);
        assertTrue(edit.isFinishing());
        assertColor(Color.TRANSPARENT, px(work("cutout"), 0.4f, 0.3f));
        assertColor(Color.RED, px(work("cutout"), 0.4f, 0.4f));
        assertColor(Color.RED, px(work("cutout"), 0.4f, 0.5f));

        // A second session on the same intent reloads the saved cut.
        edit = Robolectric.buildActivity(EditActivity.class, edit.getIntent()).setup().get();
        TestSupport.idle();
        click(edit, R.id.textView_adder);
        // The adder paints back from the original along 0.3, so the band returns red inside the
        // rectangle and blue at 0.65 beyond it, while 0.65 at height 0.4 stays clear.
        stroke(edit, 20, 0.3f);
        click(edit, R.id.imageButtonIcDone);
        assertColor(Color.RED, px(work("cutout"), 0.4f, 0.3f));
        assertColor(Color.BLUE, px(work("cutout"), 0.65f, 0.3f));
        assertColor(Color.TRANSPARENT, px(work("cutout"), 0.65f, 0.4f));
    }

    // Sepia, then (on another cut) flip horizontal, confirmed in the dialog; Done returns the path, same size.
    @Test
    public void sepiaAndFlipChangeTheSavedCut() throws Exception {
        // Makes the first cut and closes the editor, leaving the trimmed file to be edited
        // directly.
        editor().finish();
        String trimmed = cuts()[0].getPath();
        int width = TestSupport.png(trimmed).getWidth(), height = TestSupport.png(trimmed).getHeight();
        // editimagepath opens the editor on an existing file; with result return, Done hands the
        // same path back.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("editimagepath", trimmed).putExtra("result return", true);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, in).setup().get();
        TestSupport.idle();
        // Index 1 is sepia: red 255 becomes 0.393, 0.349 and 0.272 of 255, about (100, 89, 69),
        // and blue gives (48, 43, 33).
        effect(edit, 1);
        click(edit, R.id.imageButtonIcDone);
        assertTrue(edit.isFinishing());
        assertEquals(trimmed, shadowOf(edit).getResultIntent().getStringExtra("path"));
        Bitmap t = TestSupport.png(trimmed);
        assertEquals(width, t.getWidth());
        assertEquals(height, t.getHeight());
        assertColor(Color.rgb(100, 89, 69), t.getPixel(3, t.getHeight() / 2));
        assertColor(Color.rgb(48, 43, 33), t.getPixel(t.getWidth() - 3, t.getHeight() / 2));

        // Fresh output, so cuts()[0] is the new cut.
        delete(new File(EditorState.OUTPUT_DIR));
        edit = editor();
        // Index 4 flips horizontally: the trimmed cut then reads blue on the left and red on the
        // right.
        effect(edit, 4);
        click(edit, R.id.imageButtonIcDone);
        t = TestSupport.png(cuts()[0].getPath());
        assertColor(Color.BLUE, t.getPixel(3, t.getHeight() / 2));
        assertColor(Color.RED, t.getPixel(t.getWidth() - 3, t.getHeight() / 2));
    }

    // A flip mirrors the cut together with its erased parts.
    @Test
    public void flipMirrorsTheErasedParts() throws Exception {
        EditActivity edit = editor();
        // Erases a short band at height 0.4, from 0.25 to 0.35 of the cutout, on the red just
        // right of the rectangle's left edge at 0.2.
        stroke(edit, 20, 0.4f, 0.25f, 0.35f);
        effect(edit, 4);
        click(edit, R.id.imageButtonIcDone);
        // the trimmed cut: blue, then red, over 0.4 of the side; the band now across the red
        assertColor(Color.TRANSPARENT, px(cuts()[0], 0.3f, 0.2f));
        assertColor(Color.RED, px(cuts()[0], 0.3f, 0.3f));
        assertColor(Color.BLUE, px(cuts()[0], 0.05f, 0.2f));
    }

    // A cut that can't be written is not reported saved; the editor stays, and Done works again.
    @Test
    public void failedSaveKeepsTheEditorOpen() throws Exception {
        EditActivity edit = editor();
        // Deleting the cut's work folder makes the save fail.
        File folder = work("cutout").getParentFile();
        delete(folder);
        click(edit, R.id.imageButtonIcDone);
        assertEquals(edit.getString(R.string.unable_to_Save_image_check_disk), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Recreating the folder lets the same Done succeed.
        folder.mkdirs();
        click(edit, R.id.imageButtonIcDone);
        assertTrue(edit.isFinishing());
    }

    // Done with everything erased toasts "empty image" and saves nothing.
    @Test
    public void allErasedSavesNothing() throws Exception {
        EditActivity edit = editor();
        for (float y = 0.15f; y < 0.7f; y += 0.1f) {
            // Strokes at size 100, one every 0.1 of height from 0.15, erase the whole cut.
            stroke(edit, 100, y);
        }
        click(edit, R.id.imageButtonIcDone);
        assertEquals(edit.getString(R.string.empty_image_Can_not_be_Saved), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Nothing was written, so the cutout on disk is still red.
        assertColor(Color.RED, px(work("cutout"), 0.4f, 0.4f));
    }

    // The colour filters by pixel, keeping alpha; the flip task mirrors its source both ways.
    @Test
    public void filtersAndFlipByPixel() {
        // Three pixels: an opaque mixed colour, a half-transparent blue, and black.
        Bitmap src = Bitmap.createBitmap(new int[]{Color.rgb(200, 100, 50), Color.argb(128, 0, 0, 255), Color.BLACK},
                3, 1, Bitmap.Config.ARGB_8888);
        // Standard sepia weights: red 0.393·200 + 0.769·100 + 0.189·50 ≈ 165, with green ≈ 147 and
        // blue ≈ 114.
        assertColor(Color.rgb(165, 147, 114), BitmapFilters.toSepia(src).getPixel(0, 0));
        // The half-alpha blue keeps alpha 128 and gets the full-blue sepia colour, so its channels
        // aren't scaled by alpha.
        assertColor(Color.argb(128, 48, 43, 33), BitmapFilters.toSepia(src).getPixel(1, 0));
        // Luminance 0.299·200 + 0.587·100 + 0.114·50 ≈ 124 in every channel; the blue pixel gives
        // 0.114·255 ≈ 29, with alpha kept.
        assertColor(Color.rgb(124, 124, 124), BitmapFilters.toBlackAndWhite(src).getPixel(0, 0));
        assertColor(Color.argb(128, 29, 29, 29), BitmapFilters.toBlackAndWhite(src).getPixel(1, 0));
        for (Bitmap b : new Bitmap[]{BitmapFilters.toOldPhoto(src), BitmapFilters.toVintage(src)}) {
            assertEquals(128, Color.alpha(b.getPixel(1, 0)), 3);
            // Both filters keep alpha and leave even black warmer, with red above blue.
            assertTrue(Color.red(b.getPixel(2, 0)) > Color.blue(b.getPixel(2, 0)));
            assertTrue(Color.red(b.getPixel(0, 0)) > Color.blue(b.getPixel(0, 0)));
        }

        // A bare EraseView, built with no attributes, to receive the flipped result.
        EraseView view = new EraseView(RuntimeEnvironment.getApplication(), null);
        EffectBitmaps.source = src;
        // LEFT mirrors across the vertical axis: black moves to x 0 and the first source pixel to
        // x 2, and the view's erased bitmap gets the same image.
        new FlipEffectTask(view, null, FlipDirection.LEFT).execute();
        TestSupport.idle();
        assertEquals(Color.BLACK, EditorState.effectBitmap.getPixel(0, 0));
        assertEquals(src.getPixel(0, 0), EditorState.effectBitmap.getPixel(2, 0));
        assertEquals(Color.BLACK, view.getErasedBitmap().getPixel(0, 0));
        EffectBitmaps.source = Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 1, 2, Bitmap.Config.ARGB_8888);
        // TOP mirrors vertically; the source itself ends flipped too, its lower pixel, blue
        // before, now red.
        new FlipEffectTask(view, null, FlipDirection.TOP).execute();
        TestSupport.idle();
        assertEquals(Color.BLUE, EditorState.effectBitmap.getPixel(0, 0));
        assertEquals(Color.RED, EffectBitmaps.source.getPixel(0, 1));
    }
}
