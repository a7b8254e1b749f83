/*
 * Checks the gallery of saved cuts end to end: two cuts are made through CutActivity with
 * staggered file times, then the gallery lists them, opens one in the display screen, and deletes
 * or edits it from there. Each test begins from an empty output folder, because the counts, the
 * newest-first order and the empty-gallery case all depend on exactly what that folder holds. The
 * last test holds the static CutActivity.isReady flag false to pose a cut still saving, and
 * restores it in a finally block so later tests see it true.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblendcollages.screens.AdvancedImageDisplayScreen;
import com.km.photoblendcollages.screens.CutActivity;
import com.km.photoblendcollages.screens.EditActivity;
import com.km.photoblendcollages.screens.EditGalleryActivity;
import com.km.photoblendcollages.screens.StartScreen;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.GalleryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The cut gallery, on two cuts made in CutActivity. */
@RunWith(RobolectricTestRunner.class)
public class CutGalleryTest {
    /**
     * Set by twoCuts; older's file time is one minute earlier than newer's, which fixes the
     * gallery order.
     */
    private File older, newer;

    @Before
    public void setUp() throws Exception {
        TestSupport.runTasksInline();
        // Removing the folder also lets noCutsOpensTheStartScreen create a plain file at that
        // path, since createNewFile succeeds only where nothing exists.
        CutEditTest.delete(new File(EditorState.OUTPUT_DIR));
    }

    private void twoCuts() throws Exception {
        // Each pass cuts the square from 0.2 to 0.6 of a 400x400 picture and reads the saved path
        // from the result intent's "path" extra.
        for (int i = 0; i < 2; i++) {
            CutActivity cut = CutEditTest.cutScreen(CutEditTest.halves(400, 400), true);
            CutEditTest.cutRect(cut, 0.2f, 0.2f, 0.6f, 0.6f);
            CutEditTest.click(cut, R.id.buttonDone);
            File made = new File(shadowOf(cut).getResultIntent().getStringExtra("path"));
            // i = 0 subtracts 120000 ms and i = 1 subtracts 60000 ms, so the first cut ends up two
            // minutes old and the second one minute old.
            made.setLastModified(System.currentTimeMillis() - 60000 * (2 - i));
            if (i == 0) {
                older = made;
            } else {
                newer = made;
            }
        }
    }

    /** The names in a cut's work folder. */
    private static String[] work(File cut) {
        // Drops the "_cut.png" suffix, so ".../123_cut.png" maps to the folder ".../123"; list()
        // gives null if no such folder exists.
        return new File(cut.getPath().replace("_cut.png", "")).list();
    }

    private static AdvancedImageDisplayScreen open(EditGalleryActivity gallery, int position) {
        GridView grid = gallery.findViewById(R.id.gridView);
        // Builds a fresh cell for the position and clicks it, passing the position as the row id
        // too.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return TestSupport.next(gallery, AdvancedImageDisplayScreen.class);
    }

    // Two cuts newest first with date labels; tap shows one; delete removes it and its work files.
    @Test
    public void listsCutsNewestFirstAndDeletesOne() throws Exception {
        twoCuts();
        ActivityController<EditGalleryActivity> controller = Robolectric.buildActivity(EditGalleryActivity.class).setup();
        EditGalleryActivity gallery = controller.get();
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Expected adapter order, newest first.
        File[] order = {newer, older};
        for (int i = 0; i < 2; i++) {
            assertEquals(order[i].getPath(), ((GalleryItem) grid.getAdapter().getItem(i)).getPath());
            // The file name minus its suffix must be a millisecond time, because the label is
            // checked against that time formatted as month, day, 12-hour time and AM/PM marker.
            String time = order[i].getName().replace("_cut.png", "");
            TextView label = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView);
            assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(Long.parseLong(time))),
                    label.getText().toString());
        }

        assertEquals(2, work(newer).length);
        AdvancedImageDisplayScreen display = open(gallery, 0);
        ImageView image = display.findViewById(R.id.imageview_showimage);
        // The image may be set after the screen starts, so the test waits for a drawable before
        // asserting it.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        // Delete sits in the Tools popup, so the popup must be shown before Delete is clicked.
        CutEditTest.click(display, R.id.textViewTools);
        assertEquals(View.VISIBLE, display.findViewById(R.id.popupLayoutOption).getVisibility());
        CutEditTest.click(display, R.id.textViewDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(display.isFinishing());
        assertEquals(display.getString(R.string.txt_previously_cut_photo_deleted), ShadowToast.getTextOfLatestToast());
        assertFalse(newer.exists());
        // The work folder itself must remain, only emptied, or list() would return null here.
        assertEquals(0, work(newer).length);
        assertEquals(2, work(older).length);

        // Pausing and resuming makes the gallery list the folder again, now with only the older
        // cut.
        controller.pause().resume();
        grid = gallery.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(older.getPath(), ((GalleryItem) grid.getAdapter().getItem(0)).getPath());
    }

    // Edit opens EditActivity on the cut, with its work files, so the adder shows.
    @Test
    public void editOpensTheEditorOnTheCut() throws Exception {
        twoCuts();
        EditGalleryActivity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        // Position 1 is the older cut, because the list runs newest first.
        AdvancedImageDisplayScreen display = open(gallery, 1);
        CutEditTest.click(display, R.id.textViewEdit);
        EditActivity edit = TestSupport.next(display, EditActivity.class);
        assertTrue(display.isFinishing());
        assertEquals(older.getPath(), edit.getIntent().getStringExtra("editimagepath"));
        // The adder shows only because the cut's work files are still there.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.textView_adder).getVisibility());
        int side = EditorState.baseBitmap.getWidth();
        // With side 400 the check reads (160,160), inside the cut square from 80 to 240, which
        // must keep its colour; (40,40) lies outside it and must be transparent.
        CutEditTest.assertColor(Color.RED, EditorState.baseBitmap.getPixel(side * 2 / 5, side * 2 / 5));
        CutEditTest.assertColor(Color.TRANSPARENT, EditorState.baseBitmap.getPixel(side / 10, side / 10));
    }

    // With no cuts, or a cuts folder that can't be listed, the start screen opens instead.
    @Test
    public void noCutsOpensTheStartScreen() throws Exception {
        EditGalleryActivity gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        assertEquals(StartScreen.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());

        // A plain file where the folder should be cannot be listed, which must lead to the start
        // screen the same way as an empty gallery.
        assertTrue(new File(EditorState.OUTPUT_DIR).createNewFile());
        gallery = Robolectric.buildActivity(EditGalleryActivity.class).setup().get();
        assertEquals(StartScreen.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    // Edit while the cut screen is still saving waits behind one dialog; leaving ends the wait.
    @Test
    public void editWaitsForTheCutScreenUntilLeft() throws Exception {
        twoCuts();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageDisplayScreen.class).putExtra("imgPath", older.getPath());
        ActivityController<AdvancedImageDisplayScreen> controller = Robolectric.buildActivity(AdvancedImageDisplayScreen.class, in).setup();
        AdvancedImageDisplayScreen display = controller.get();
        CutActivity.isReady = false;
        try {
            display.findViewById(R.id.textViewEdit).performClick();
            // Five single main-looper tasks let the wait check several times; the assertion then
            // demands one distinct showing dialog, not one per check.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).distinct().count());
            CutActivity.isReady = true;
            // Destroying the screen after the flag turns true must end the wait without starting
            // EditActivity.
            controller.destroy();
            TestSupport.idle();
            assertNull(shadowOf(display).getNextStartedActivity());
        } finally {
            CutActivity.isReady = true;
        }
    }
}
