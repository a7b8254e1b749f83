/*
 * Drives the effects screen on a 200x200 picture made of four solid quadrants, and also checks the
 * colour filters directly on tiny bitmaps. The screen tests open EffectsActivity with the
 * picture's path in the "imguri" extra. They wait for the preview thumbnails, apply one effect,
 * and read the result back from the static ColorEffectConfig.resultBitmap. Because that field is
 * static and shared, setUp clears it before each test. Another test counts
 * EffectImageLoader$LoaderThread threads to prove the preview thread ends once the screen is
 * destroyed.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.photoblendcollages.coloreffect.ColorEffectConfig;
import com.km.photoblendcollages.coloreffect.ColorEffectConfig.EffectSpec;
import com.km.photoblendcollages.coloreffect.EffectsView;
import com.km.photoblendcollages.coloreffect.filtercache.EffectImageLoader;
import com.km.photoblendcollages.coloreffect.imaging.effects.filters.ColorFilters;
import com.km.photoblendcollages.screens.EffectsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

/** The effects screen and the colour filters it applies. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * Four opaque colours in row-major 2x2 order: index i sits in column i % 2 and row i / 2.
     */
    private static final int[] QUADRANTS = {0xFFC83C28, 0xFF32A05A, 0xFF2846BE, 0xFFE6D278};

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
        // A result left behind by another test could otherwise satisfy these tests' assertions.
        ColorEffectConfig.resultBitmap = null;
    }

    private String photo() throws Exception {
        // Scaling the 2x2 bitmap to 200x200 without filtering makes each quadrant a solid 100x100
        // block, so (150,50) holds QUADRANTS[1] and (150,150) holds QUADRANTS[3].
        Bitmap bitmap = Bitmap.createScaledBitmap(pixels(2, QUADRANTS), 200, 200, false);
        File file = new File(Environment.getExternalStorageDirectory(), "quadrants.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private EffectsActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra(extra, value);
        EffectsActivity screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup().get();
        TestSupport.idle();
        return screen;
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int inverse(int c) {
        // XOR flips the three colour bytes and keeps alpha, so each channel v becomes 255 - v;
        // 0xFF102030 becomes 0xFFEFDFCF.
        return c ^ 0x00FFFFFF;
    }

    /** The quadrant centres of the bitmap as the view draws it, fitted and centred. */
    private static int[] seen(EffectsView view) {
        Bitmap screen = TestSupport.render(view);
        // The bitmap fills the largest centred square, and each quadrant's centre lies a quarter
        // and three quarters of the way across it. A 400x600 view gives side 400, left 0 and top
        // 100, so quadrant 3 is sampled at (300,400).
        int side = Math.min(view.getWidth(), view.getHeight());
        int left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
        int[] seen = new int[4];
        for (int i = 0; i < 4; i++) {
            seen[i] = screen.getPixel(left + side / 4 + i % 2 * side / 2, top + side / 4 + i / 2 * side / 2);
        }
        return seen;
    }

    private static Bitmap pixels(int w, int... colors) {
        // Height is colors.length / w, with the colours read row by row, so pixels(2, a, b, c, d)
        // gives a 2x2 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(w, colors.length / w, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, w, 0, 0, w, colors.length / w);
        return bitmap;
    }

    @Test
    public void previewsEveryEffectAppliesTheTappedOneAndHandsItBack() throws Exception {
        EffectsActivity screen = open("imguri", photo());
        EffectsView view = screen.findViewById(R.id.sticker);
        // Before any effect is tapped, the view shows the picture unchanged.
        assertArrayEquals(QUADRANTS, seen(view));

        // The scroll view's first child holds one container per effect, and each container's first
        // child is its thumbnail.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.scrlView)).getChildAt(0);
        int count = ColorEffectConfig.effectSpecs.length;
        assertEquals(count, row.getChildCount());
        final ImageView[] thumbs = new ImageView[count];
        for (int i = 0; i < count; i++) {
            thumbs[i] = (ImageView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
        }
        final Bitmap photo = shown(thumbs[0]);
        // Waits until every thumbnail after the first holds a bitmap object other than the
        // first's, that is, its own rendered preview.
        TestSupport.waitFor(() -> Arrays.stream(thumbs).skip(1).allMatch(t -> shown(t) != photo));
        Set<Integer> previews = new HashSet<Integer>();
        for (ImageView thumb : thumbs) {
            Bitmap b = shown(thumb);
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            previews.add(Arrays.hashCode(px));
        }
        // One distinct pixel hash per thumbnail means every effect's preview differs from every
        // other.
        assertEquals(count, previews.size());
        int invert = Arrays.asList(ColorEffectConfig.effectSpecs).indexOf(EffectSpec.Invert);
        assertEquals(inverse(photo.getPixel(25, 25)), shown(thumbs[invert]).getPixel(25, 25));

        row.getChildAt(invert).performClick();
        TestSupport.idle();
        // Tapping Invert must turn every quadrant into its inverse.
        int[] inverted = Arrays.stream(QUADRANTS).map(EffectsTest::inverse).toArray();
        assertArrayEquals(inverted, seen(view));

        screen.findViewById(R.id.textViewDone).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result handed back is the very bitmap the view holds, not a copy.
        assertSame(view.getBitmap(), ColorEffectConfig.resultBitmap);
        assertEquals(inverted[3], ColorEffectConfig.resultBitmap.getPixel(150, 150));
    }

    @Test
    public void backHandsThePhotoBackAndNoPhotoCancels() throws Exception {
        EffectsActivity screen = open("imguri", photo());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Back with no effect still returns RESULT_OK, with the untouched picture: (150,50) lies
        // in quadrant 1.
        assertEquals(QUADRANTS[1], ColorEffectConfig.resultBitmap.getPixel(150, 50));

        ColorEffectConfig.resultBitmap = null;
        // No "imguri" extra means there is no picture, so the screen must cancel and leave the
        // result null.
        EffectsActivity empty = open("other", "x");
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(ColorEffectConfig.resultBitmap);
    }

    /** Rule: leaving the screen ends the thread that renders the previews. */
    @Test
    public void leavingTheScreenStopsThePreviewLoader() throws Exception {
        // Loader threads already alive from earlier tests are taken out below, so only this
        // screen's thread is counted.
        Set<Thread> before = loaders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectsActivity.class).putExtra("imguri", photo());
        ActivityController<EffectsActivity> screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup();
        TestSupport.idle();
        Set<Thread> started = loaders();
        started.removeAll(before);
        assertEquals(1, started.size());
        screen.pause().stop().destroy();
        Thread loader = started.iterator().next();
        // The thread gets up to 10 seconds to end after destroy before the test fails.
        loader.join(10000);
        assertFalse(loader.isAlive());
    }

    private static Set<Thread> loaders() {
        Set<Thread> loaders = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The thread class is matched by its name suffix; the '$' marks LoaderThread as a
            // nested class of EffectImageLoader.
            if (thread.isAlive() && thread.getClass().getName().endsWith("EffectImageLoader$LoaderThread")) {
                loaders.add(thread);
            }
        }
        return loaders;
    }

    @Test
    public void colourFiltersFollowTheirRules() {
        int[] colors = {0xFFC83C28, 0xFF32A05A, 0xFF646464, 0xFFFA0A64};
        Bitmap src = pixels(4, colors);
        Bitmap sepia = ColorFilters.sepia(src), invert = ColorFilters.invert(src), gray = ColorFilters.gray(src);
        // Tint adds the three offsets per channel, clamped to 0..255: for 0xFFFA0A64, red 250 + 10
        // clamps to 255 and green 10 - 20 clamps to 0.
        Bitmap tint = ColorFilters.tint(src, 10, -20, 30);
        for (int i = 0; i < 4; i++) {
            int s = sepia.getPixel(i, 0), g = gray.getPixel(i, 0), c = colors[i];
            assertTrue(Color.red(s) >= Color.green(s) && Color.green(s) >= Color.blue(s) && Color.red(s) > Color.blue(s));
            assertEquals(inverse(c), invert.getPixel(i, 0));
            assertTrue(Color.red(g) == Color.green(g) && Color.green(g) == Color.blue(g));
            assertEquals(Color.rgb(Math.min(255, Color.red(c) + 10), Math.max(0, Color.green(c) - 20),
                    Math.min(255, Color.blue(c) + 30)), tint.getPixel(i, 0));
        }

        Bitmap greys = pixels(2, 0xFF646464, 0xFFB4B4B4);
        // The two greys are 100 and 180; a contrast of 50 must push them further apart, and -50
        // must pull them toward each other.
        Bitmap more = ColorFilters.contrast(greys, 50), less = ColorFilters.contrast(greys, -50);
        assertTrue(Color.red(more.getPixel(0, 0)) < 0x64 && Color.red(more.getPixel(1, 0)) > 0xB4);
        assertTrue(Color.red(less.getPixel(0, 0)) > 0x64 && Color.red(less.getPixel(1, 0)) < 0xB4);

        int[] ramp = IntStream.range(0, 256).map(v -> Color.rgb(v, v, v)).toArray();
        // A full 256-step grey ramp posterized to 4 levels must give exactly four values,
        // including both 0 and 255.
        Bitmap posterized = ColorFilters.posterize(pixels(256, ramp), 4);
        Set<Integer> levels = new HashSet<Integer>();
        for (int v = 0; v < 256; v++) {
            levels.add(Color.green(posterized.getPixel(v, 0)));
        }
        assertEquals(4, levels.size());
        assertTrue(levels.contains(0) && levels.contains(255));
    }

    @Test
    public void blurSoftensAndSharpenStrengthensAnEdge() {
        // An 8x3 picture with grey 0x64 in columns 0-3 and 0xA0 in columns 4-7, so the edge lies
        // between columns 3 and 4. Row 1 is checked because it is the middle row. Blur must leave
        // column 0 alone and move the two edge columns toward each other; sharpen must leave
        // column 7 alone and push the edge columns past both greys.
        int[] edge = new int[8 * 3];
        for (int i = 0; i < edge.length; i++) {
            edge[i] = i % 8 < 4 ? 0xFF646464 : 0xFFA0A0A0;
        }
        Bitmap src = pixels(8, edge), blur = ColorFilters.blur(src, 1), sharp = ColorFilters.sharpen(src);
        assertEquals(0xFF646464, blur.getPixel(0, 1));
        assertTrue(Color.red(blur.getPixel(3, 1)) > 0x64 && Color.red(blur.getPixel(4, 1)) < 0xA0);
        assertEquals(0xFFA0A0A0, sharp.getPixel(7, 1));
        assertTrue(Color.red(sharp.getPixel(3, 1)) < 0x64 && Color.red(sharp.getPixel(4, 1)) > 0xA0);
    }

    @Test
    public void everyEffectKeepsAlphaAndSizeButAlphaFades() {
        // A 3x2 picture in which two pixels have alpha 0x80, so any change to alpha would show.
        Bitmap src = pixels(3, 0xFFC83C28, 0x8032A05A, 0xFFE6D278, 0xFF2846BE, 0x80646464, 0xFF102030);
        EffectImageLoader loader = new EffectImageLoader(RuntimeEnvironment.getApplication(), 0, 3, 2, src);
        for (EffectSpec spec : ColorEffectConfig.effectSpecs) {
            Bitmap out = loader.applyEffect(spec, "0");
            assertEquals(spec.name(), "3x2", out.getWidth() + "x" + out.getHeight());
            for (int i = 0; i < 6; i++) {
                int alpha = Color.alpha(src.getPixel(i % 3, i / 3));
                // Alpha scales alpha by 9/10 with integer division, so 255 becomes 229 and 128
                // becomes 115; every other effect must keep alpha as it was.
                assertEquals(spec.name(), spec == EffectSpec.Alpha ? alpha * 9 / 10 : alpha, Color.alpha(out.getPixel(i % 3, i / 3)));
            }
        }
    }
}
