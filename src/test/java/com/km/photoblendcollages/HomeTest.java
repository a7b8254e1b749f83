/*
 * Starts the home screen and checks where each of its six buttons leads. start() prints the button
 * labels, saves a picture of the whole screen to target/home.png, and checks the button count.
 * Each button's target is read from the intent queue that Robolectric keeps for the activity.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblendcollages.freecollage.StickerActivityFreeCollage;
import com.km.photoblendcollages.helpview.HelpCutActivity;
import com.km.photoblendcollages.screens.ImageListActivity;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.SettingScreen;
import com.km.photoblendcollages.screens.StartScreen2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen and where its buttons lead. start() is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so repeated clicks each
     * read their own intent.
     */
    private String startedBy(Activity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void start() throws Exception {
        MainActivity home = home();
        for (Button button : TestSupport.find(home.getWindow().getDecorView(), Button.class)) {
            System.out.println("[" + button.getText() + "]");
        }
        Bitmap screen = TestSupport.render(home.getWindow().getDecorView());
        // FileOutputStream does not create missing folders, so target is made first.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(6, TestSupport.find(home.getWindow().getDecorView(), Button.class).size());
    }

    @Test
    public void eachButtonOpensItsScreenAndBackLeaves() throws Exception {
        MainActivity home = home();
        assertEquals(GalleryMultiSelectionActivity.class.getName(), startedBy(home, R.id.buttonSmartBlend));
        assertEquals(GalleryMultiSelectionActivity.class.getName(), startedBy(home, R.id.buttonShapeBlend));
        assertEquals(StickerActivityFreeCollage.class.getName(), startedBy(home, R.id.buttonFreeCollage));
        assertEquals(SettingScreen.class.getName(), startedBy(home, R.id.buttonSettings));
        assertEquals(HelpCutActivity.class.getName(), startedBy(home, R.id.buttonHelp));
        // No creations yet: the collage start screen; one saved creation: the list.
        assertEquals(StartScreen2.class.getName(), startedBy(home, R.id.buttonMyCreations));
        File folder = new File(Environment.getExternalStorageDirectory(), "PhotoBlendCollages");
        folder.mkdirs();
        // A single empty file in the creations folder is enough to make My Creations open the list
        // instead of the start screen.
        new File(folder, "Image_20260101120000.png").createNewFile();
        assertEquals(ImageListActivity.class.getName(), startedBy(home, R.id.buttonMyCreations));

        // Back from home must finish the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
