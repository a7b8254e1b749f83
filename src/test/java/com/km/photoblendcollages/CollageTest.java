/*
 * Drives the free-collage screen end to end under Robolectric. Each test opens it from a start
 * screen, adds photos, cuts or stickers through the pickers it launches, and then checks the
 * rendered canvas or the PNG that Save writes. The helpers share state that open() sets: the
 * collage activity, its drawing view, that view's size, and a render of the empty background taken
 * before anything is added. Later asserts use that render as the texture baseline. open() must run
 * before any other helper, and pick() needs the photo's path to be listed in the gallery grid.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblendcollages.freecollage.StickerActivityFreeCollage;
import com.km.photoblendcollages.screens.CutActivity;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.StartScreen2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The free collage. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /**
     * Set by open() and reused by every helper; a test that never calls open() leaves these null.
     */
    private StickerActivityFreeCollage collage;
    private View canvas;
    private int w, h;
    /**
     * Render of the canvas with nothing on it, taken in open(); assertTexture compares against it
     * to show that a spot holds only background.
     */
    private Bitmap texture;

    @Before
    public void setUp() {
        // Runs before each test; the tests check results straight after clicks with only idle() in
        // between, which relies on this setup.
        TestSupport.runTasksInline();
    }

    private void open(Activity caller, int button) {
        TestSupport.idle();
        caller.findViewById(button).performClick();
        collage = TestSupport.next(caller, StickerActivityFreeCollage.class);
        canvas = collage.findViewById(R.id.sticker);
        // Size is read once here, and all placement maths in the tests uses these values, so they
        // assume the view keeps this size.
        w = canvas.getWidth();
        h = canvas.getHeight();
        texture = TestSupport.render(canvas);
    }

    private void openFromHome() {
        open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.buttonFreeCollage);
    }

    private void tool(int id) {
        // Tools are reached in two clicks, the tools button first and then the tool's own view;
        // idle lets the tool's work finish before the caller asserts.
        collage.findViewById(R.id.imageViewShowToolSDialog).performClick();
        collage.findViewById(id).performClick();
        TestSupport.idle();
    }

    private Intent request() {
        // Peeking leaves Robolectric's started-activity queue untouched, so a later helper can
        // still take that request.
        return shadowOf(collage).peekNextStartedActivityForResult().intent;
    }

    private void pick(int tool, String path) {
        tool(tool);
        // Captured before the gallery is built, because returnResult needs the original request to
        // deliver the picked photo back to the collage.
        Intent request = request();
        GalleryTabActivity gallery = TestSupport.next(collage, GalleryTabActivity.class);
        GridView grid = TestSupport.find(gallery.getWindow().getDecorView(), GridView.class).get(0);
        int position = 0;
        // Scans the grid for the adapter item equal to path; the path must be listed, as the loop
        // has no end check.
        while (!path.equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        // A null view is enough here, since the click is routed by position and id.
        grid.performItemClick(null, position, position);
        TestSupport.returnResult(collage, request, gallery);
    }

    private void longPress(float x, float y) {
        long down = SystemClock.uptimeMillis();
        // The up event below reuses this down time, so both events belong to one gesture.
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper a full second while the finger is held, past Android's
        // long-press delay, so the press counts as long before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    private View dialogButton(int id) {
        // Reads the most recent dialog; after a long press on bare background no dialog with a Yes
        // button is shown, so this returns null there.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void assertCentred(String file) {
        Bitmap item = TestSupport.png(file), shot = TestSupport.render(canvas);
        // Puts the sticker's centre on the view's centre: a 100 x 80 sticker on a 720 x 960 view
        // starts at left 310, top 440.
        int left = w / 2 - item.getWidth() / 2, top = h / 2 - item.getHeight() / 2;
        for (int x = 0; x < item.getWidth(); x++) {
            for (int y = 0; y < item.getHeight(); y++) {
                // Only fully opaque sticker pixels are compared, since translucent ones blend with
                // the texture underneath.
                if (Color.alpha(item.getPixel(x, y)) == 255) {
                    assertEquals(item.getPixel(x, y), shot.getPixel(left + x, top + y));
                }
            }
        }
    }

    private void assertTexture(Bitmap shot, int x, int y) {
        assertEquals(texture.getPixel(x, y), shot.getPixel(x, y));
    }

    private File[] saved() {
        // Save writes into this external-storage folder; listFiles gives null when it doesn't
        // exist, which is read as no files.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PhotoBlendCollages").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void photoAndCutAreSavedOnTheTexture() throws Exception {
        // The blue photo is centred at its own size, so w/2-40, h/2-30 falls inside its 60 x 45
        // half-extent.
        String blue = TestSupport.photo("blue", 120, 90, Color.BLUE, 1000);
        String red = TestSupport.photo("red", 200, 200, Color.RED, 2000);
        openFromHome();
        pick(R.id.imageViewOpenImage, blue);
        pick(R.id.imageViewAddCut, red);
        // The cut tool launches CutActivity once the gallery has returned, so its request can only
        // be read now.
        Intent cutRequest = request();
        CutActivity cut = TestSupport.next(collage, CutActivity.class);
        View cutView = cut.findViewById(R.id.cutView);
        float cx = cutView.getWidth() / 2f, cy = cutView.getHeight() / 2f;
        // Four corners of a 100 px square around the cut view's centre, dragged as one free-form
        // outline.
        TestSupport.drag(cutView, cx - 50, cy - 50, cx + 50, cy - 50, cx + 50, cy + 50, cx - 50, cy + 50);
        cut.findViewById(R.id.buttonDone).performClick();
        TestSupport.returnResult(collage, cutRequest, cut);
        LinearLayout strip = collage.findViewById(R.id.linear_layout_cut_photos);
        // The strip's first thumbnail is tagged with the path CutActivity returned, tying the
        // strip to the saved cut.
        assertEquals(shadowOf(cut).getResultIntent().getStringExtra("path"), strip.getChildAt(0).getTag());

        tool(R.id.imageViewSave);
        assertEquals(collage.getString(R.string.collage_Saved_can_be_view_and_share), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
        Bitmap png = TestSupport.png(saved()[0].getPath());
        boolean patterned = false;
        // The top-left 40 x 40 corner holds no item, so it must match the texture and must not be
        // one flat colour.
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                assertTexture(png, x, y);
                patterned |= png.getPixel(x, y) != png.getPixel(0, 0);
            }
        }
        assertTrue(patterned);
        assertEquals(Color.BLUE, png.getPixel(w / 2 - 40, h / 2 - 30));
        // The red cut is the second item, placed 40 px right and down; its 100 px square spans
        // w/2-10 to w/2+90, so w/2+40 is its middle.
        assertEquals(Color.RED, png.getPixel(w / 2 + 40, h / 2 + 40));
    }

    @Test
    public void photosArePlacedAndStickerCentred() throws Exception {
        String green = TestSupport.photo("green", 600, 600, Color.GREEN, 1000);
        String blue = TestSupport.photo("blue", 60, 60, Color.BLUE, 2000);
        String yellow = TestSupport.photo("yellow", 600, 600, Color.YELLOW, 3000);
        openFromHome();
        // placeItem: scaled down to 2/3 of the view and centred; each next item 40 px further, wrapping.
        pick(R.id.imageViewOpenImage, green);
        // Blue, 60 x 60, is centred 40 px right and down: it spans w/2+10 to w/2+70, so w/2+12 is
        // blue while w/2+8 is still the green below.
        pick(R.id.imageViewOpenImage, blue);
        Bitmap shot = TestSupport.render(canvas);
        // Worked with w = 900: side 600, room 300, left 150; left+4 lands on the green square's
        // edge and left-4 on texture.
        int side = 2 * w / 3, room = w - side, left = room / 2, top = (h - side) / 2;
        assertEquals(Color.GREEN, shot.getPixel(left + 4, top + 4));
        assertTexture(shot, left - 4, top + 4);
        assertEquals(Color.BLUE, shot.getPixel(w / 2 + 12, h / 2 + 12));
        assertEquals(Color.GREEN, shot.getPixel(w / 2 + 8, h / 2 + 8));
        pick(R.id.imageViewOpenImage, yellow);
        shot = TestSupport.render(canvas);
        // The third item sits 80 px from the first and its x wraps within room: with room 300,
        // (150 + 80) % 300 = 230.
        left = (room / 2 + 80) % room;
        // top now points at the yellow square's bottom edge, 80 px below the first item's top plus
        // one side, so top-4 is just inside it.
        top += 80 + side;
        assertEquals(Color.YELLOW, shot.getPixel(left + 4, top - 4));
        assertTexture(shot, left - 4, top - 4);

        // positionItem: a sticker (Universal Image Loader) unscaled, centred on the view.
        tool(R.id.imageViewSticker);
        Intent request = request();
        StickerCategoryActivity stickers = TestSupport.next(collage, StickerCategoryActivity.class);
        View screen = stickers.getWindow().getDecorView();
        // Selects the first sticker; the screen's first button then confirms the choice.
        TestSupport.find(screen, GridView.class).get(0).performItemClick(null, 0, 0);
        TestSupport.find(screen, Button.class).get(0).performClick();
        TestSupport.returnResult(collage, request, stickers);
        // The returned list holds file URIs; stripping the scheme leaves a path png() can read.
        assertCentred(shadowOf(stickers).getResultIntent().getStringArrayListExtra("StickerpathList").get(0).replace("file://", ""));
    }

    /** Rule: a photo that can't be read is refused with a toast; the collage stays with its items. */
    @Test
    public void unreadablePhotoKeepsTheCollage() throws Exception {
        String blue = TestSupport.photo("blue", 120, 90, Color.BLUE, 1000);
        String broken = TestSupport.photo("broken", 60, 60, Color.RED, 2000);
        // Overwrites the PNG with three bytes, so the listed file can't be decoded.
        Files.write(Paths.get(broken), new byte[] {1, 2, 3});
        openFromHome();
        pick(R.id.imageViewOpenImage, blue);
        pick(R.id.imageViewOpenImage, broken);
        assertEquals(collage.getString(R.string.txt_unable_to_create_collage), ShadowToast.getTextOfLatestToast());
        assertFalse(collage.isFinishing());
        // The earlier blue photo still renders in its place.
        assertEquals(Color.BLUE, TestSupport.render(canvas).getPixel(w / 2 - 40, h / 2 - 30));
    }

    @Test
    public void longPressRemovesTheItemAfterYes() throws Exception {
        String blue = TestSupport.photo("blue", 120, 90, Color.BLUE, 1000);
        String red = TestSupport.photo("red", 60, 60, Color.RED, 2000);
        openFromHome();
        pick(R.id.imageViewOpenImage, blue);
        pick(R.id.imageViewOpenImage, red);

        // The top-left corner holds only texture, so no confirmation with a Yes button appears.
        longPress(10, 10);
        assertNull(dialogButton(R.id.buttonDialogYes));
        // A point inside the blue photo; Yes then removes it.
        longPress(w / 2 - 40, h / 2 - 30);
        dialogButton(R.id.buttonDialogYes).performClick();

        tool(R.id.imageViewSave);
        Bitmap png = TestSupport.png(saved()[0].getPath());
        // Where blue was now shows texture, while the red item at w/2+40 stays.
        assertTexture(png, w / 2 - 40, h / 2 - 30);
        assertEquals(Color.RED, png.getPixel(w / 2 + 40, h / 2 + 40));
    }

    @Test
    public void strokesUndoRedoAndSaveNeedsAnItem() throws Exception {
        // Opened from StartScreen2 rather than home, and no item is ever added.
        open(Robolectric.buildActivity(StartScreen2.class).setup().get(), R.id.buttonCreateCollage);
        tool(R.id.imageViewDrawFreehand);
        // A horizontal stroke through (160, 100), the pixel checked next.
        TestSupport.drag(canvas, 40, 100, 160, 100, 280, 100);
        Bitmap stroked = TestSupport.render(canvas);
        assertNotEquals(texture.getPixel(160, 100), stroked.getPixel(160, 100));
        // Undo takes the canvas back to the exact empty render, and redo to the exact stroked one.
        collage.findViewById(R.id.imageViewUndoClick).performClick();
        assertTrue(TestSupport.render(canvas).sameAs(texture));
        collage.findViewById(R.id.imageViewRedoClick).performClick();
        assertTrue(TestSupport.render(canvas).sameAs(stroked));
        // After Done the freehand tool is off, so a second drag leaves the canvas unchanged.
        collage.findViewById(R.id.imageViewDoneClick).performClick();
        TestSupport.drag(canvas, 40, 200, 160, 200, 280, 200);
        assertTrue(TestSupport.render(canvas).sameAs(stroked));

        // hasItems: strokes alone are not a collage; Save only says so.
        tool(R.id.imageViewSave);
        assertEquals(collage.getString(R.string.toast_msg_save_clicked), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }
}
