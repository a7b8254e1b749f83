/*
 * Covers the saved-creations flow: seeds PNGs into the app folder and the camera folders, opens
 * the list from the home screen or opens the viewer directly with a path, and checks order,
 * labels, thumbnails, delete, move and share. creation() writes small solid-colour PNGs with a
 * chosen modified time, which drives the list's order. labels() waits until every grid cell shows
 * a thumbnail before reading the texts. confirm() presses the latest alert's positive button,
 * which delete and move need before their effect can be checked.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblendcollages.screens.ImageDisplayScreen;
import com.km.photoblendcollages.screens.ImageListActivity;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.StartScreen2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The creations list, viewer, delete, move to gallery and share. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * The app's creations folder; tests write into it directly and the list reads it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "PhotoBlendCollages");
    /**
     * Public DCIM root, where move-to-gallery looks for a target folder.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    @Before
    public void setUp() {
        TestSupport.runTasksInline();
    }

    private File creation(File dir, String name, int color, long modified) throws Exception {
        // Creates missing parents, so seeding a new camera subfolder takes one call.
        dir.mkdirs();
        File file = new File(dir, name);
        // 6 x 4 so that pixel (3, 2) in the viewer and (1, 1) in a thumbnail both fall inside.
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list is ordered by this time, not by name.
        file.setLastModified(modified);
        return file;
    }

    private ActivityController<ImageListActivity> viewCreations(MainActivity home) {
        home.findViewById(R.id.buttonMyCreations).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks the target first, then builds the list with the same intent so any extras reach
        // ImageListActivity.
        assertEquals(ImageListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImageListActivity> list = Robolectric.buildActivity(ImageListActivity.class, intent).setup();
        TestSupport.idle();
        return list;
    }

    /** The grid's labels once every cell shows its thumbnail (the loader reads the files meanwhile). */
    private List<String> labels(ImageListActivity list) throws Exception {
        final GridView grid = list.findViewById(R.id.gridView);
        TestSupport.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount()
                && TestSupport.find(grid, ImageView.class).stream().allMatch(v -> v.getDrawable() != null));
        List<String> labels = new ArrayList<String>();
        // Label texts in the order find() returns them, which the tests compare with the expected
        // display order.
        for (TextView label : TestSupport.find(grid, TextView.class)) {
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private ImageDisplayScreen open(String path) {
        // Opens the viewer straight on a file, with the path under imgPath, bypassing the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDisplayScreen.class).putExtra("imgPath", path);
        return Robolectric.buildActivity(ImageDisplayScreen.class, intent).setup().get();
    }

    private void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void listNewestFirstOpenDeleteAndReload() throws Exception {
        // Modified times put the list newest first: red at 3e9, then sunset at 2e9, this one at
        // 1e9 and sky at 5e8. Timestamped names show a formatted time, the Blend_ prefix is
        // dropped, and a plain name shows bare.
        creation(folder, "Image_20260102234500.png", 0xFF0000FF, 1_000_000_000L);
        File newest = creation(folder, "Image_20260315093000.png", 0xFFFF0000, 3_000_000_000L);
        creation(folder, "Blend_sunset.png", 0xFF00FF00, 2_000_000_000L);
        creation(folder, "sky.png", 0xFF00FFFF, 500_000_000L);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<ImageListActivity> controller = viewCreations(home);
        ImageListActivity list = controller.get();
        assertEquals(List.of("Mar 15 09:30 AM", "sunset", "Jan 02 11:45 PM", "sky"), labels(list));
        GridView grid = list.findViewById(R.id.gridView);
        ImageView first = TestSupport.find(grid, ImageView.class).get(0);
        // The first cell is the newest file, the red one.
        assertEquals(0xFFFF0000, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(1, 1));

        // Opens the first, newest creation in the viewer.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImageDisplayScreen display = TestSupport.next(list, ImageDisplayScreen.class);
        ImageView image = display.findViewById(R.id.imageview_showimage);
        assertEquals(0xFFFF0000, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(3, 2));

        display.findViewById(R.id.textViewDelete).performClick();
        confirm();
        assertFalse(newest.exists());
        assertEquals("Creation deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(display.isFinishing());

        // A full stop and restart reloads the list, which then lacks the deleted file.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        assertEquals(List.of("sunset", "Jan 02 11:45 PM", "sky"), labels(list));
    }

    @Test
    public void moveToGalleryPicksTheCameraFolder() throws Exception {
        File first = creation(folder, "Image_20260101100000.png", 0xFF123456, 1_000_000_000L);
        ImageDisplayScreen display = open(first.getPath());
        // First move with no DCIM subfolders: the file lands in the public Pictures folder.
        display.findViewById(R.id.textViewMove).performClick();
        confirm();
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), first.getName());
        assertFalse(first.exists());
        assertEquals(0xFF123456, TestSupport.png(pictures.getPath()).getPixel(1, 1));
        // The move announces the new file to the media scanner by broadcast.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(pictures), scan.getData());
        assertTrue(display.isFinishing());

        // DCIM subfolders with different file counts; with no Camera folder the move goes to
        // Screenshots, not to .thumbnails, Facebook or Trips.
        creation(new File(dcim, ".thumbnails"), "a.jpg", 0, 1);
        creation(new File(dcim, ".thumbnails"), "b.jpg", 0, 1);
        creation(new File(dcim, ".thumbnails"), "c.jpg", 0, 1);
        creation(new File(dcim, "Facebook"), "a.jpg", 0, 1);
        creation(new File(dcim, "Facebook"), "b.jpg", 0, 1);
        creation(new File(dcim, "Facebook"), "c.jpg", 0, 1);
        creation(new File(dcim, "Trips"), "a.jpg", 0, 1);
        creation(new File(dcim, "Screenshots"), "a.jpg", 0, 1);
        creation(new File(dcim, "Screenshots"), "b.jpg", 0, 1);
        File second = creation(folder, "Image_20260101110000.png", 0xFF654321, 2_000_000_000L);
        // Calls the move handler directly with a null view instead of clicking.
        open(second.getPath()).onMoveGallery(null);
        confirm();
        assertTrue(new File(dcim, "Screenshots/" + second.getName()).exists());

        // An empty Camera folder is enough to be chosen over Screenshots.
        new File(dcim, "Camera").mkdirs();
        File third = creation(folder, "Image_20260101120000.png", 0xFF00AA00, 3_000_000_000L);
        open(third.getPath()).onMoveGallery(null);
        confirm();
        assertTrue(new File(dcim, "Camera/" + third.getName()).exists());
        assertFalse(third.exists());
    }

    @Test
    public void shareStartsAChooserWithThePng() throws Exception {
        File file = creation(folder, "Image_20260101100000.png", 0xFF123456, 1_000_000_000L);
        ImageDisplayScreen display = open(file.getPath());
        display.findViewById(R.id.textViewShare).performClick();
        Intent chooser = shadowOf(display).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a SEND intent carrying the file URI as a PNG stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noCreationsOpensStartScreen2AndAnEmptiedListCloses() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no creations folder, the button goes to StartScreen2 rather than to the list.
        home.findViewById(R.id.buttonMyCreations).performClick();
        TestSupport.next(home, StartScreen2.class);
        // A plain file in the folder's place still counts as no creations.
        assertTrue(folder.createNewFile());
        home.findViewById(R.id.buttonMyCreations).performClick();
        TestSupport.next(home, StartScreen2.class);
        // Removed so that the next seed can create the folder.
        assertTrue(folder.delete());

        File only = creation(folder, "Image_20260101100000.png", 0xFF123456, 1_000_000_000L);
        ActivityController<ImageListActivity> list = viewCreations(home);
        assertEquals(List.of("Jan 01 10:00 AM"), labels(list.get()));
        assertTrue(only.delete());
        // Resuming after its last file is gone makes the list finish.
        list.pause().resume();
        TestSupport.idle();
        assertTrue(list.get().isFinishing());
    }
}
