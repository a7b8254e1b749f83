/*
 * Robolectric tests of the Shape Blend flow and the views under it. open builds two solid photos,
 * goes from home through the multi-select picker to StickerActivity, and each end-to-end check
 * saves and reads the newest file back as pixels. pick handles any picker the same way: it peeks
 * at the pending request before TestSupport.next takes the started activity, taps grid items or
 * types text, confirms with the first Button and returns the result to the caller. The rule tests
 * build a bare ShapeBlenderView at 320x346 and drive it with TestSupport.drag or direct calls:
 * shape limits, touch layers, hit testing and undo/redo.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.km.drawonphotolib.brushes.PenBrush;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.photoblendcollages.items.EditableItem;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.StickerActivity;
import com.km.photoblendcollages.util.ShapeItem;
import com.km.photoblendcollages.util.TextureItem;
import com.km.photoblendcollages.util.TransformableObject;
import com.km.photoblendcollages.views.ShapeBlenderView;
import com.km.textartlib.TextArtLibActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Home → Shape Blend → two photos → StickerActivity → save, and the rules under it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeBlendTest {

    @Before
    public void setUp() {
        // Set before any screen is built in a test.
        TestSupport.runTasksInline();
    }

    private static void pick(Activity caller, Class<? extends Activity> type, int... items) {
        // Must be read before TestSupport.next takes the started activity, because returnResult
        // needs the original request.
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        Activity picker = TestSupport.next(caller, type);
        View root = picker.getWindow().getDecorView();
        // Items are tapped in the given order. With no items the picker is treated as the text
        // picker and "Hi" is typed into its first EditText.
        for (int item : items) {
            TestSupport.find(root, GridView.class).get(0).performItemClick(null, item, item);
        }
        if (items.length == 0) {
            TestSupport.find(root, EditText.class).get(0).setText("Hi");
        }
        TestSupport.find(root, Button.class).get(0).performClick();
        TestSupport.returnResult(caller, request, picker);
    }

    private StickerActivity open() throws Exception {
        // The two photos get different timestamps, so their order in the picker stays the same on
        // every run.
        TestSupport.photo("texture", 400, 400, Color.RED, 2000000000000L);
        TestSupport.photo("shape", 400, 400, Color.BLUE, 1000000000000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.buttonShapeBlend).performClick();
        pick(home, GalleryMultiSelectionActivity.class, 0, 1);
        return TestSupport.next(home, StickerActivity.class);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static Bitmap save(Activity screen) {
        click(screen, R.id.textViewSave);
        TestSupport.idle();
        // Sorting by path and taking the last entry reads the file whose name sorts last in the
        // app's output folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "PhotoBlendCollages").listFiles();
        Arrays.sort(files);
        return TestSupport.png(files[files.length - 1].getPath());
    }

    /**
     * True when alpha is above 200 and each colour channel is within 39 of the expected one. For
     * example, 0xFF2020FF passes as blue with red and green 32 away.
     */
    private static boolean near(int c, int e) {
        return Color.alpha(c) > 200 && Math.abs(Color.red(c) - Color.red(e)) < 40
                && Math.abs(Color.green(c) - Color.green(e)) < 40 && Math.abs(Color.blue(c) - Color.blue(e)) < 40;
    }

    /**
     * Each view gets its own plain activity as context and fixed 320x346 bounds, so the limits
     * asserted later do not depend on the screen size.
     */
    private static ShapeBlenderView view(int shapeId, int shapeX) {
        ShapeBlenderView view = new ShapeBlenderView(Robolectric.buildActivity(Activity.class).setup().get());
        view.layout(0, 0, 320, 346);
        view.setShapeId(shapeId);
        view.setShapePosition(shapeX);
        return view;
    }

    /**
     * Returns count + 1 points starting at (x, y) and stepping by (dx, dy). steps(100, 100, 10, 5,
     * 20) runs from (100, 100) to (300, 200).
     */
    private static float[] steps(float x, float y, float dx, float dy, int count) {
        float[] xy = new float[2 * count + 2];
        for (int i = 0; i <= count; i++) {
            xy[2 * i] = x + i * dx;
            xy[2 * i + 1] = y + i * dy;
        }
        return xy;
    }

    @Test
    public void twoPhotosSaveSplitAlongTheWave() throws Exception {
        StickerActivity screen = open();
        Bitmap saved = save(screen);
        // Rows from y 10 to 260 are blue at x 40 and red at x 280. At x 186 the two rows y 24 and
        // y 112 fall on opposite sides, so the split is not a straight vertical line.
        for (int y = 10; y < 310; y += 50) {
            assertTrue(near(saved.getPixel(40, y), Color.BLUE) && near(saved.getPixel(280, y), Color.RED));
        }
        assertTrue(near(saved.getPixel(186, 24), Color.BLUE) && near(saved.getPixel(186, 112), Color.RED));
        assertEquals(screen.getString(R.string.image_Saved_can_view_and_share_from_your_creation),
                ShadowToast.getTextOfLatestToast());
    }

    /** Rule: with a photo that can't be read the screen stays, and an effect changes nothing. */
    @Test
    public void effectWithAnUnreadablePhotoChangesNothing() throws Exception {
        TestSupport.photo("texture", 400, 400, Color.RED, 2000000000000L);
        // The shape photo is overwritten with three bytes after it is created, so it can't be
        // decoded.
        Files.write(Paths.get(TestSupport.photo("shape", 400, 400, Color.BLUE, 1000000000000L)), new byte[] {1, 2, 3});
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.buttonShapeBlend).performClick();
        pick(home, GalleryMultiSelectionActivity.class, 0, 1);
        StickerActivity screen = TestSupport.next(home, StickerActivity.class);
        click(screen, R.id.textViewEffects);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.scrlView)).getChildAt(0)).getChildAt(8).performClick();
        TestSupport.idle();
        assertFalse(screen.isFinishing());
        assertTrue(((ShapeBlenderView) screen.findViewById(R.id.shapeBlenderView)).getImages().isEmpty());
    }

    @Test
    public void shapeEffectBrushStickerAndTextEachChangeTheSave() throws Exception {
        StickerActivity screen = open();
        ShapeBlenderView view = screen.findViewById(R.id.shapeBlenderView);
        // With the sixth shape in the strip selected, the saved image is blue at (280, 160) and
        // red at the centre.
        click(screen, R.id.textViewShapeBlend);
        ((ViewGroup) screen.findViewById(R.id.containerBlendShapes)).getChildAt(5).performClick();
        Bitmap saved = save(screen);
        assertTrue(near(saved.getPixel(280, 160), Color.BLUE) && near(saved.getPixel(160, 160), Color.RED));

        click(screen, R.id.textViewEffects);
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.scrlView)).getChildAt(0)).getChildAt(8).performClick();
        saved = save(screen);
        assertTrue(near(saved.getPixel(280, 160), Color.YELLOW) && near(saved.getPixel(160, 160), Color.CYAN));

        click(screen, R.id.textViewDraw);
        // The Pen button is chosen by its label. The fourth child of the panel's first row is then
        // tapped, and the stroke is checked for green.
        ViewGroup panel = (ViewGroup) screen.brushSizePopup.getView();
        for (Button button : TestSupport.find(panel, Button.class)) {
            if (button.getText().toString().equals("Pen")) {
                button.performClick();
            }
        }
        ((ViewGroup) ((ViewGroup) panel.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
        // The stroke drawn along view y 100 is read at saved y 87.
        TestSupport.drag(view, 40, 100, 160, 100, 280, 100);
        click(screen, R.id.imageViewDoneClick);
        Bitmap drawn = save(screen);
        assertTrue(near(drawn.getPixel(100, 87), Color.GREEN));

        click(screen, R.id.textViewSticker);
        // A sticker from the second category changes the saved centre pixel. Touching it at view y
        // 173, which is saved y 160 under the same 13 px offset, opens a list whose first item is
        // Remove, and removing it brings the earlier pixel back.
        pick(screen, StickerCategoryActivity.class, 1);
        assertNotEquals(drawn.getPixel(160, 160), save(screen).getPixel(160, 160));
        TestSupport.drag(view, 160, 173);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Remove", dialog.getItems()[0]);
        dialog.clickOnItem(0);
        assertEquals(drawn.getPixel(160, 160), save(screen).getPixel(160, 160));

        click(screen, R.id.textViewText);
        // With no items, pick types "Hi" into the text picker. Then more than 50 pixels of the
        // 120x80 box around the centre must be near dark red.
        pick(screen, TextArtLibActivity.class);
        saved = save(screen);
        int letters = 0;
        for (int x = 100; x < 220; x++) {
            for (int y = 120; y < 200; y++) {
                letters += near(saved.getPixel(x, y), 0xFF8B0000) ? 1 : 0;
            }
        }
        assertTrue("text pixels " + letters, letters > 50);
    }

    /** Rule: ShapeBlenderView.moveShape's limits for the horizontal-only and the free shapes. */
    @Test
    public void shapeDragStaysInsideItsLimits() {
        // The wave moves only sideways. Dragging 200 right and 100 down leaves top at 13 and left
        // at 260, and a 270 px drag back stops left at 10.
        ShapeBlenderView wave = view(R.drawable.shape_wave_2, 160);
        TestSupport.drag(wave, steps(100, 100, 10, 5, 20));
        assertEquals(260, wave.shapeRect.left, 0);
        assertEquals(13, wave.shapeRect.top, 0);
        TestSupport.drag(wave, steps(300, 100, -10, 0, 27));
        assertEquals(10, wave.shapeRect.left, 0);

        // The star also moves down, to top 163. Its right edge stops at the view's width of 320
        // and its left edge at 0.
        ShapeBlenderView star = view(R.drawable.shape_star, 0);
        TestSupport.drag(star, steps(100, 100, 10, 5, 20));
        assertEquals(320, star.shapeRect.right, 0);
        assertEquals(163, star.shapeRect.top, 0);
        TestSupport.drag(star, steps(300, 100, -10, 0, 27));
        assertEquals(0, star.shapeRect.left, 0);
    }

    private static TransformableObject place(ShapeBlenderView view, TransformableObject item, int x, int y) {
        view.addObject(item);
        // The item is added before applyResources places it at (x, y).
        view.applyResources(view.getContext(), true, new int[]{x, y});
        return item;
    }

    private static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Rule: findTouchedObject's layers, seen through which item a drag moves. */
    @Test
    public void touchPicksStickerOverTextureInsideShapeAndShapeOutside() {
        ShapeBlenderView view = view(R.drawable.shape_wave_2, 160);
        // Shape and texture both cover the 320 square from (0, 13), centre (160, 173), and the 60
        // px sticker sits at (200, 150) with centre (230, 180).
        view.setShapeModeEnabled(false);
        TransformableObject shape = place(view, new ShapeItem(solid(320, Color.BLUE), null), 0, 13);
        TransformableObject texture = place(view, new TextureItem(solid(320, Color.RED), null), 0, 13);
        TransformableObject sticker = place(view, new EditableItem(solid(60, Color.GREEN), null), 200, 150);

        // Each drag moves by (20, 20). A press on the sticker moves it, a press at (280, 60) moves
        // the texture, and a press at (60, 60) moves the shape, each shown by its centre going
        // from 160 or 230 to the new value.
        TestSupport.drag(view, 230, 180, 250, 200);
        assertEquals(250, sticker.getCenterX(), 0.5);
        TestSupport.drag(view, 280, 60, 300, 80);
        assertEquals(180, texture.getCenterX(), 0.5);
        TestSupport.drag(view, 60, 60, 80, 80);
        assertEquals(180, shape.getCenterX(), 0.5);
    }

    /** Rule: TransformableObject's hit test and drawing follow applyResources and applyTransform. */
    @Test
    public void transformableObjectHitTestFollowsItsTransform() {
        TransformableObject item = new TransformableObject(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null);
        item.applyResources(null, new int[]{10, 20});
        // At (10, 20) a 100x50 bitmap covers x 10 to 110 and y 20 to 70, so points just inside hit
        // and points just past the edges miss.
        assertTrue(item.containsPoint(11, 21) && item.containsPoint(109, 69));
        assertFalse(item.containsPoint(9, 21) || item.containsPoint(111, 45));

        TransformableObject.TransformListener t = new TransformableObject.TransformListener();
        t.set(200, 200, true, 2, false, 5, 5, true, (float) (Math.PI / 2));
        item.applyTransform(t);
        // The hits match a 200x100 box centred at (200, 200) turned a quarter turn, so it spans x
        // 150 to 250 and y 100 to 300.
        assertTrue(item.containsPoint(200, 110) && item.containsPoint(240, 200));
        assertFalse(item.containsPoint(200, 90) || item.containsPoint(260, 200) || item.containsPoint(120, 200));
        // A 10x10 red bitmap under the same transform draws 20x20 around (200, 200), so y 192 is
        // red and y 188 is empty.
        item.setBitmap(solid(10, Color.RED));
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(drawn));
        assertTrue(near(drawn.getPixel(200, 192), Color.RED) && drawn.getPixel(200, 188) == 0);

        // After this call the scale reads 3 by 1, and the angle stays a quarter turn even though 0
        // is passed.
        t.set(50, 60, false, 9, true, 3, 1, false, 0);
        item.applyTransform(t);
        assertEquals(3, item.getScaleX(), 0);
        assertEquals(1, item.getScaleY(), 0);
        assertEquals(Math.PI / 2, item.getAngle(), 1e-6);
    }

    /** Rule: undo takes the last stroke's pixels off, redo brings them back; both no-ops when empty. */
    @Test
    public void undoAndRedoTakeStrokesOffAndBack() {
        ShapeBlenderView view = view(R.drawable.shape_wave_2, 160);
        PenBrush pen = new PenBrush();
        pen.setColor(Color.GREEN);
        view.setDrawingObject(pen);
        view.setFreeHandDrawMode(true);
        // A redo with nothing undone must not add anything.
        view.redo();
        TestSupport.drag(view, 40, 60, 160, 60, 280, 60);
        TestSupport.drag(view, 40, 200, 160, 200, 280, 200);
        assertStrokes(view, true, true);
        view.undo();
        assertStrokes(view, true, false);
        // The second undo empties the history; the third must do nothing.
        view.undo();
        view.undo();
        assertStrokes(view, false, false);
        view.redo();
        assertStrokes(view, true, false);
        // The second redo restores the last stroke; the third must do nothing.
        view.redo();
        view.redo();
        assertStrokes(view, true, true);
    }

    /**
     * Samples the middle of each stroke: y 60 for the first and y 200 for the second.
     */
    private static void assertStrokes(ShapeBlenderView view, boolean first, boolean second) {
        Bitmap shown = TestSupport.render(view);
        assertEquals(first, near(shown.getPixel(160, 60), Color.GREEN));
        assertEquals(second, near(shown.getPixel(160, 200), Color.GREEN));
    }
}
