/*
 * Robolectric tests of Smart Blend and of the cut and touch handling in SmartBlendView. open goes
 * from home through the picker into SmartBlendActivity and sets the blend and view fields that the
 * helpers centre, stroke and smartCut use. The end-to-end tests blend, swap, draw a loop, run the
 * smart cut and check the saved PNG or the refusal toasts. The rule tests build a bare 480x800
 * view and check shaped-cut handles by the edge path's bounds, and one- and two-finger gestures by
 * a CollageItem's state.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblendcollages.freecollage.multitouch.CollageItem;
import com.km.photoblendcollages.freecollage.multitouch.TouchHandler.PointerInfo;
import com.km.photoblendcollages.screens.CutActivity.CutMode;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.SmartBlendActivity;
import com.km.photoblendcollages.views.SmartBlendView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Smart blend, and the cut and touch rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SmartBlendTest {

    /**
     * Set by open or directly by a test before the helpers use it.
     */
    private SmartBlendActivity blend;
    private SmartBlendView view;

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
    }

    /** Home → Smart Blend → picker: blue (newest, the blend layer) then red (the base). */
    private void open() throws Exception {
        TestSupport.photo("red", 400, 300, Color.RED, 1_000_000L);
        TestSupport.photo("blue", 300, 400, Color.BLUE, 2_000_000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.buttonSmartBlend).performClick();
        // Peeked before TestSupport.next takes the started activity, because returnResult needs
        // the request.
        Intent request = shadowOf(home).peekNextStartedActivity();
        GalleryMultiSelectionActivity picker = TestSupport.next(home, GalleryMultiSelectionActivity.class);
        View root = picker.getWindow().getDecorView();
        GridView grid = TestSupport.find(root, GridView.class).get(0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        TestSupport.find(root, Button.class).get(0).performClick();
        TestSupport.returnResult(home, request, picker);
        blend = TestSupport.next(home, SmartBlendActivity.class);
        view = blend.findViewById(R.id.smart_blendView);
    }

    /**
     * Blends each RGB channel of top over bottom with weight a out of 255 and forces alpha to 255.
     * mix(BLUE, RED, 100) gives blue 100 and red 155, which is 0xFF9B0064.
     */
    private static int mix(int top, int bottom, int a) {
        int c = 0xff000000;
        for (int s = 0; s < 24; s += 8) {
            c |= (((top >>> s & 255) * a + (bottom >>> s & 255) * (255 - a)) / 255) << s;
        }
        return c;
    }

    /**
     * Checks all four bytes, alpha included, each within 9.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >>> shift) & 255, (actual >>> shift) & 255, 9);
        }
    }

    /**
     * The pixel at the centre of the clipping rect in a fresh render.
     */
    private int centre() {
        Rect clip = view.getClippingRect();
        return TestSupport.render(view).getPixel(clip.centerX(), clip.centerY());
    }

    /**
     * A closed loop w by h clockwise from (x, y), ending 4 px below the start.
     */
    private void stroke(int x, int y, int w, int h) {
        TestSupport.drag(view, x, y, x + w, y, x + w, y + h, x, y + h, x, y + 4);
    }

    private void smartCut() {
        blend.findViewById(R.id.imgViewSmartcut).performClick();
        TestSupport.idle();
    }

    @Test
    public void pickCutSmartCutAndSave() throws Exception {
        open();
        Rect clip = view.getClippingRect();
        // The starting opacity of 100 shows blue over red. Full opacity shows only blue, and after
        // the swap only red.
        assertNear(mix(Color.BLUE, Color.RED, 100), centre());
        SeekBar opacity = blend.findViewById(R.id.seekBarOpacity);
        opacity.setProgress(255);
        assertNear(Color.BLUE, centre());
        blend.findViewById(R.id.imgViewSwapImage).performClick();
        assertNear(Color.RED, centre());
        opacity.setProgress(128);

        int cx = clip.centerX();
        int cy = clip.centerY();
        stroke(cx - 60, cy - 60, 120, 120);
        // Save stays hidden until a smart cut finishes. Afterwards the smart cut button hides and
        // save shows.
        assertEquals(View.INVISIBLE, blend.findViewById(R.id.imageButtonsave).getVisibility());
        smartCut();
        assertEquals(View.INVISIBLE, blend.findViewById(R.id.imgViewSmartcut).getVisibility());
        assertEquals(View.VISIBLE, blend.findViewById(R.id.imageButtonsave).getVisibility());
        blend.findViewById(R.id.imageButtonsave).performClick();
        TestSupport.idle();

        // The output folder is the parent of the image_path string under external storage. It must
        // hold exactly one file named Image_ plus 14 digits.
        File folder = new File(Environment.getExternalStorageDirectory() + blend.getString(R.string.image_path)).getParentFile();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image_\\d{14}\\.png"));
        Bitmap png = TestSupport.png(saved[0].getPath());
        // The PNG is cropped to the clipping rect, so view points are shifted by the rect's top
        // left corner.
        assertEquals(clip.width(), png.getWidth());
        assertEquals(clip.height(), png.getHeight());
        // 80 px left of centre lies outside the ±60 loop, so it shows the swapped base, blue. The
        // centre shows red over blue at 128.
        assertNear(Color.BLUE, png.getPixel(cx - clip.left - 80, cy - clip.top));
        assertNear(mix(Color.RED, Color.BLUE, 128), png.getPixel(cx - clip.left, cy - clip.top));
        assertEquals(blend.getString(R.string.image_Saved_can_view_and_share_from_your_creation),
                ShadowToast.getTextOfLatestToast());
    }

    /** Rule: an empty cut or one 10 px or less across is refused with a toast; no smart cut starts. */
    @Test
    public void emptyOrTinyCutIsRefused() throws Exception {
        open();
        Bitmap layer = view.getTopBitmap();
        String refusal = blend.getString(R.string.msg_select_some_Area);
        Rect clip = view.getClippingRect();
        int cx = clip.centerX();
        int cy = clip.centerY();

        // With nothing drawn, the first press gives the refusal toast.
        smartCut();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // A loop 10 px wide is refused. After a swap, a loop 10 px tall is refused too, making
        // three toasts. The first top layer is now the bottom, and the smart cut button is still
        // visible.
        stroke(cx, cy - 100, 10, 200);
        smartCut();
        assertEquals(2, ShadowToast.shownToastCount());
        blend.findViewById(R.id.imgViewSwapImage).performClick();
        stroke(cx - 100, cy, 200, 10);
        smartCut();
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertSame(layer, view.getBottomBitmap());
        assertEquals(View.VISIBLE, blend.findViewById(R.id.imgViewSmartcut).getVisibility());

        blend.findViewById(R.id.imgViewSwapImage).performClick();
        // A 12x12 loop passes: no new toast, a new top bitmap and the button hidden.
        stroke(cx, cy, 12, 12);
        smartCut();
        assertEquals(3, ShadowToast.shownToastCount());
        assertNotSame(layer, view.getTopBitmap());
        assertEquals(View.INVISIBLE, blend.findViewById(R.id.imgViewSmartcut).getVisibility());
    }

    /** Rule: a base photo that can't be read leaves the screen open with nothing to blend. */
    @Test
    public void unreadableBaseLeavesNothingToBlend() throws Exception {
        String blue = TestSupport.photo("blue", 300, 400, Color.BLUE, 2_000_000L);
        String broken = TestSupport.photo("red", 400, 300, Color.RED, 1_000_000L);
        Files.write(Paths.get(broken), new byte[] {1, 2, 3});
        // The activity is started directly with the arrayImage extra, readable blue first and
        // broken second.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SmartBlendActivity.class)
                .putStringArrayListExtra("arrayImage", new ArrayList<String>(List.of(blue, broken)));
        blend = Robolectric.buildActivity(SmartBlendActivity.class, in).setup().get();
        TestSupport.idle();
        view = blend.findViewById(R.id.smart_blendView);
        assertNull(view.getTopBitmap());
        assertFalse(blend.isFinishing());
    }

    /**
     * Renders first, then takes the bounds of the view's edge path.
     */
    private static RectF cut(SmartBlendView view) {
        TestSupport.render(view);
        RectF bounds = new RectF();
        view.getEdgePath().computeBounds(bounds, true);
        return bounds;
    }

    /** Rule: shaped cut handles — finishing hands on the shape alone, edge/inside hits, move, grow about the centre, 25 px minimum, circle keeps its aspect. */
    @Test
    public void shapedCutHandles() {
        SmartBlendView view = new SmartBlendView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 480, 800);
        view.setMode(true);
        view.setCutMode(CutMode.SQUARE);
        // The default square is 300 px centred on (250, 450), and finishCut reports exactly that
        // rect.
        assertEquals(new RectF(100, 300, 400, 600), cut(view));
        final RectF[] finished = new RectF[1];
        view.setOnActionListener(new SmartBlendView.CutListener() {
            public void onCut(RectF rect, Path path, List<Point> points) {
                finished[0] = new RectF(rect);
            }

            public void onItemChanged(Object m, PointerInfo l) {
            }
        });
        view.finishCut();
        assertEquals(new RectF(100, 300, 400, 600), finished[0]);
        // Hits near an edge return 1 plus a side bit: 2 left, 4 right, 8 top, 16 bottom. A corner
        // combines two side bits, the inside returns 32, and (60, 450), 40 px out, returns 1
        // alone.
        assertEquals(1 | 2, view.hitTestHandle(85, 450));
        assertEquals(1 | 4, view.hitTestHandle(410, 450));
        assertEquals(1 | 8, view.hitTestHandle(250, 290));
        assertEquals(1 | 16, view.hitTestHandle(250, 615));
        assertEquals(1 | 2 | 8, view.hitTestHandle(100, 300));
        assertEquals(32, view.hitTestHandle(250, 450));
        assertEquals(1, view.hitTestHandle(60, 450));

        // An inside drag of (30, 20) moves the whole rect. A right edge drag of +20 widens both
        // sides by 20, and a left edge drag of -10 widens by 10 each side.
        TestSupport.drag(view, 250, 450, 260, 460, 280, 470);
        assertEquals(new RectF(130, 320, 430, 620), cut(view));
        TestSupport.drag(view, 430, 470, 450, 470);
        assertEquals(new RectF(110, 320, 450, 620), cut(view));
        TestSupport.drag(view, 110, 470, 100, 470);
        assertEquals(new RectF(100, 320, 460, 620), cut(view));
        // A huge inward drag stops at a 25 px width around the centre 279.5, which gives 267 to
        // 292.
        view.applyHandleDrag(1 | 4, -400, 50);
        assertEquals(new RectF(267, 320, 292, 620), cut(view));

        view.setCutMode(CutMode.CIRCLE);
        // In circle mode a +20 right edge drag gives a 340 square centred on (250, 450), the 300
        // square grown 20 on every side, so the bottom handle is found at y 625.
        TestSupport.drag(view, 400, 450, 420, 450);
        assertEquals(new RectF(80, 280, 420, 620), cut(view));
        assertEquals(1 | 16, view.hitTestHandle(250, 625));
    }

    /**
     * Builds one event from the pairs in xy, with pointer ids 0 and 1 and one pointer per pair.
     */
    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, coords.length, new int[] {0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Centre x and y rounded to whole pixels, scale to one decimal, angle in radians to two
     * decimals.
     */
    private static String state(CollageItem item) {
        return String.format(Locale.US, "%.0f %.0f %.1f %.2f", item.getX(), item.getY(), item.getScaleX(), item.getAngle());
    }

    /** Rule: TouchHandler on a blend view item — one finger drags, two scale and turn, a touch off it moves nothing. */
    @Test
    public void touchHandlerDragsAndScalesAnItem() {
        SmartBlendView view = new SmartBlendView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 480, 800);
        CollageItem item = new CollageItem(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), null);
        // A 100x100 item at (100, 300) has its centre at (150, 350), the values state reports.
        item.applyResources(null, new int[] {100, 300});
        view.getImages().add(item);

        // A drag that starts off the item leaves it where it was. A drag from its centre moves it
        // by (20, 30).
        TestSupport.drag(view, 300, 500, 350, 550);
        assertEquals("150 350 1.0 0.00", state(item));
        TestSupport.drag(view, 150, 350, 170, 380);
        assertEquals("170 380 1.0 0.00", state(item));

        // Two fingers 60 px apart spread to 120 doubles the scale, and turning the pair upright
        // gives a quarter turn, 1.57 radians, with the centre unchanged.
        touch(view, MotionEvent.ACTION_DOWN, 140, 380);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 380, 200, 380);
        touch(view, MotionEvent.ACTION_MOVE, 110, 380, 230, 380);
        assertEquals("170 380 2.0 0.00", state(item));
        touch(view, MotionEvent.ACTION_MOVE, 170, 320, 170, 440);
        assertEquals("170 380 2.0 1.57", state(item));
        touch(view, MotionEvent.ACTION_UP, 170, 320);
    }
}
