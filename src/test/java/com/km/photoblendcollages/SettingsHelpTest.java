/*
 * Robolectric tests that drive the home screen into the settings and help screens. Before each
 * test a new home activity is built. openSettings and openHelp click a home button and take the
 * started activity through TestSupport.next. The settings test reads toggle states by comparing
 * bitmaps with the on and off images, and checks the cut view's magnifier by rendering a
 * SmartBlendView with a finger down. The help tests move the paused main-looper clock forward to
 * watch the demo run, finish and open the help screen, or stop on Back.
 */
package com.km.photoblendcollages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblendcollages.helpview.AdvancedImageHelpScreen;
import com.km.photoblendcollages.helpview.HelpCutActivity;
import com.km.photoblendcollages.screens.MainActivity;
import com.km.photoblendcollages.screens.SettingScreen;
import com.km.photoblendcollages.util.SettingsPrefs;
import com.km.photoblendcollages.views.SmartBlendView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 9 and 10: settings stored and acting on the cut view's magnifier; the help demo. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    /**
     * Application context, used for the preference calls and for decoding resources.
     */
    private Context app;
    /**
     * Rebuilt in setUp, so each test starts from a fresh home screen with nothing started yet.
     */
    private MainActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    private SettingScreen openSettings() {
        home.findViewById(R.id.buttonSettings).performClick();
        return TestSupport.next(home, SettingScreen.class);
    }

    /**
     * Compares the shown bitmap pixel by pixel with the decoded on image. The assertTrue fails the
     * test when the bitmap matches neither image, so an unexpected third picture can't pass as
     * off.
     */
    private boolean isOn(SettingScreen screen, int id) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        boolean on = shown.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.btn_on));
        assertTrue(on || shown.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.btn_off)));
        return on;
    }

    /**
     * Reads the centre pixel of the rendered swatch; for a 100x40 swatch that is (50, 20).
     */
    private int swatchColor(SettingScreen screen) {
        View swatch = screen.findViewById(R.id.imageview_current_color);
        return TestSupport.render(swatch).getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2);
    }

    /** Opens the colour dialog from the swatch, taps the colour's swatch and answers with button. */
    private void pickColor(SettingScreen screen, int color, int button) {
        screen.findViewById(R.id.imageview_current_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every view in the dialog is checked, and each clickable one whose background
        // ColorDrawable has exactly this colour is clicked. If none matches, nothing is tapped and
        // the button answers with the earlier choice.
        for (View v : TestSupport.find(dialog.getWindow().getDecorView(), View.class)) {
            if (v.hasOnClickListeners() && v.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) v.getBackground()).getColor() == color) {
                v.performClick();
            }
        }
        // button is one of the DialogInterface.BUTTON_* constants.
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    /** The colour at the magnifier's place (top right corner) of a cut view while a finger is down on the cut. */
    private int magnifierCorner() {
        // A fresh 480x800 cut view with a red base and a green top layer. setMode(true) is set
        // before the finger goes down at (60, 600).
        SmartBlendView view = new SmartBlendView(app);
        view.layout(0, 0, 480, 800);
        Bitmap base = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        base.eraseColor(Color.RED);
        Bitmap top = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.GREEN);
        view.setImages(base, top);
        view.setMode(true);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 60, 600, 0));
        // The magnifier is taken as a square of this side, 20 px in from the top right corner, and
        // sampled at its centre. For widthPixels 480, side is 320 and the pixel read is (300,
        // 180).
        int side = (int) (app.getResources().getDisplayMetrics().widthPixels / 1.5f);
        return TestSupport.render(view).getPixel(480 - 20 - side / 2, 20 + side / 2);
    }

    @Test
    public void settingsRoundTripAndMagnifier() {
        // Only the advanced-edit magnifier is stored off first, so the screen must show that
        // toggle off and the cut one on.
        SettingsPrefs.setMagnifyAdvEditEnabled(app, false);
        SettingScreen screen = openSettings();
        assertTrue(isOn(screen, R.id.imageview_checkbox_mgnify_cut));
        assertFalse(isOn(screen, R.id.imageview_checkbox_mgnify_adv_edit));
        assertEquals(Color.GREEN, magnifierCorner());

        // Turning the cut toggle off, leaving with Back and reopening shows that the choice was
        // stored, not just drawn. The corner then reads black instead of green.
        screen.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        assertFalse(isOn(screen, R.id.imageview_checkbox_mgnify_cut));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        screen = openSettings();
        assertFalse(isOn(screen, R.id.imageview_checkbox_mgnify_cut));
        assertFalse(isOn(screen, R.id.imageview_checkbox_mgnify_adv_edit));
        assertEquals(Color.BLACK, magnifierCorner());

        // Positive stores green and repaints the swatch. Negative with blue must leave both the
        // stored colour and the swatch at green, and so must a reopened screen.
        pickColor(screen, Color.GREEN, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Color.GREEN, SettingsPrefs.getPickedColor(app));
        assertEquals(Color.GREEN, swatchColor(screen));
        pickColor(screen, Color.BLUE, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.GREEN, SettingsPrefs.getPickedColor(app));
        assertEquals(Color.GREEN, swatchColor(screen));
        screen.onBackPressed();
        assertEquals(Color.GREEN, swatchColor(openSettings()));
    }

    private HelpCutActivity openHelp() {
        home.findViewById(R.id.buttonHelp).performClick();
        HelpCutActivity help = TestSupport.next(home, HelpCutActivity.class);
        // The sticker view is rendered once before any time passes.
        TestSupport.render(help.findViewById(R.id.sticker));
        return help;
    }

    /**
     * Moves the paused main looper forward by millis, running every task that falls due.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void helpPlaysTheDemoAndOpensTheHelpScreen() {
        HelpCutActivity help = openHelp();
        View view = help.findViewById(R.id.sticker);
        Bitmap before = TestSupport.render(view);
        // 2600 ms into the demo the screen is still open and more than 2000 pixels have changed
        // since the first render.
        advance(2600);
        assertFalse(help.isFinishing());
        Bitmap during = TestSupport.render(view);
        int traced = 0;
        for (int x = 0; x < before.getWidth(); x++) {
            for (int y = 0; y < before.getHeight(); y++) {
                traced += before.getPixel(x, y) != during.getPixel(x, y) ? 1 : 0;
            }
        }
        assertTrue("traced " + traced, traced > 2000);

        // At 5600 ms the activity is finishing, and a next task time of zero means nothing is left
        // queued on the main looper. The help screen must then show the help_text string in some
        // TextView.
        advance(3000);
        assertTrue(help.isFinishing());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        AdvancedImageHelpScreen screen = TestSupport.next(help, AdvancedImageHelpScreen.class);
        boolean shown = false;
        for (TextView text : TestSupport.find(screen.getWindow().getDecorView(), TextView.class)) {
            shown |= text.getText().toString().equals(screen.getString(R.string.help_text));
        }
        assertTrue(shown);
    }

    /** Rule: Back during the demo stops it; the help screen never opens. */
    @Test
    public void backDuringTheDemoStopsIt() {
        HelpCutActivity help = openHelp();
        // Back at 1000 ms, then 6000 ms more, well past the 5600 ms at which the demo otherwise
        // opens the help screen.
        advance(1000);
        help.onBackPressed();
        advance(6000);
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
