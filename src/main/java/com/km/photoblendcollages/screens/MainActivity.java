/*
 * Home screen that starts the app's features and routes the results of picker screens to the
 * editors. Click handlers set the mode flags isCut, isCollage and isSmartBlend, then launch an
 * activity; onActivityResult reads those flags to decide where the returned path or image list
 * goes. Both gallery buttons request exactly two photos under request code 1001, and the flag set
 * just before decides between SmartBlendActivity and StickerActivity. onCreate records the screen
 * size in static fields, initializes the ad manager and fills the bottom banner. onViewCreations
 * chooses a screen depending on whether the save folder holds any files.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.StickerActivityFreeCollage;
import com.km.photoblendcollages.helpview.HelpCutActivity;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

    /**
     * Read in onActivityResult for codes 200 and 300 to decide whether CutActivity or
     * HelpCutActivity is set as the target; set true by onClickHelp and false by onCreateCollage.
     */
    private boolean isCut = false;
    /**
     * Set by the button that opened the two-photo picker and read when its result comes back under
     * code 1001.
     */
    private boolean isSmartBlend = false;

    /**
     * Public and static, so other code can read them without an instance; they stay 0 until
     * onCreate has run.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private boolean isCollage;
    private boolean helpMode;
    /**
     * Last path returned by a picker, forwarded as the "url" extra.
     */
    String resultPath;
    Uri imageUri = null;
    private String collageTitle;
    /**
     * Cleared at the start of every result so a licence from an earlier result is never forwarded
     * with a later one.
     */
    private String licence;


    /**
     * Passes the current path, licence and mode flags under the same keys the result handlers use.
     */
    public void openHelpCut() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, HelpCutActivity.class);
        intent.putExtra("url", resultPath);
        intent.putExtra("iscut", isCut);
        intent.putExtra("licence", licence);
        intent.putExtra("iscollage", isCollage);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        licence = null;
        try {
            // Cancelled or failed results fall through without any navigation.
            if (resultCode == Activity.RESULT_OK) {
                Log.e("Result", "Ok");
                switch (requestCode) {
                    // Codes 200 and 300 are handled alike except for the target, CutActivity here
                    // and HelpCutActivity for 300; a null intent sets a cancelled result on this
                    // screen instead.
                    case 200:
                        if (data != null) {
                            resultPath = data.getStringExtra("path");
                            // The licence extra is copied only when present; otherwise it stays
                            // null from the reset above.
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }

                            Intent intent = new Intent();
                            if (isCut) {
                                intent.setClass(MainActivity.this, CutActivity.class);
                            }

                            intent.putExtra("url", resultPath);
                            intent.putExtra("iscut", isCut);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollage);
                            startActivity(intent);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        break;
                    case 300:
                        if (data != null) {
                            resultPath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licence = data.getStringExtra("licence");
                            }

                            Intent intent = new Intent();
                            if (isCut) {
                                intent.setClass(MainActivity.this, HelpCutActivity.class);
                            }

                            intent.putExtra("url", resultPath);
                            intent.putExtra("iscut", isCut);
                            intent.putExtra("licence", licence);
                            intent.putExtra("iscollage", isCollage);
                            startActivity(intent);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        break;

                    case 1001:
                        ArrayList<String> imagesPathList = new ArrayList<String>();
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            // The list is handed on unchanged; a missing extra yields null and
                            // nothing is started.
                            imagesPathList = data.getStringArrayListExtra("arrayImage");
                            if (imagesPathList != null) {
                                // isSmartBlend still holds the value set by whichever button
                                // opened the picker.
                                if (isSmartBlend) {
                                    Intent intent = new Intent(this, SmartBlendActivity.class);
                                    intent.putExtra("arrayImage", imagesPathList);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(this, StickerActivity.class);
                                    intent.putExtra("arrayImage", imagesPathList);
                                    startActivity(intent);
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception while routing is printed and swallowed, leaving the user on this
            // screen.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When an exit ad is ready it replaces the normal back handling, so that back press does
        // not close the screen.
        if (AdManager.isExitAdReady(this.getApplication())) {
            AdManager.showExitAd(this);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickHelp(View v) {
        // Help runs in cut mode without collage, the same flag combination the 200 and 300
        // handlers use for cutting.
        isCut = true;
        isCollage = false;
        helpMode = true;
        openHelpCut();
    }

    public void onClickSetting(View v) {
        startActivity(new Intent(MainActivity.this, SettingScreen.class));
    }

    public void onClickSmartBlend(View v) {
        isSmartBlend = true;
        // Same picker set-up as onGalleryClick: the selection is limited to a minimum and maximum
        // of two, and only the isSmartBlend flag differs.
        Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
        intent.putExtra(GalleryIntentKeys.EXTRA_MESSAGE, getString(R.string.txt_two_photos_need_to_be_selected));
        intent.putExtra(GalleryIntentKeys.EXTRA_DONE_BUTTON, R.drawable.selector_done_btn);
        intent.putExtra(GalleryIntentKeys.EXTRA_LIMIT_SELECTION, true);
        intent.putExtra(GalleryIntentKeys.EXTRA_MIN_SELECTION, 2);
        intent.putExtra(GalleryIntentKeys.EXTRA_MAX_SELECTION, 2);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight report the default display's size in pixels.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Initialized before the banner loader and before any later isAdReady check on this
        // screen.
        AdManager.initialize(getApplication());
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.adViewBottom);

        // The four arrays are index-aligned with eleven entries each: key, title, package name and
        // fallback drawable for one feature. They must keep the same length and order.
        String[] featureKeys = {"broken", "faceswap", "snapit", "cutpaste", "makeup", "quotes", "waterfalls", "mixer", "gridbuilder", "multiphoto", "ghostcamera"};
        String[] featureTitles = {"Broken Screen Prank", "Face Swap", "Snap Stickers", "Cut Paste Photos", "Makeup Editor", "Picture Quotes", "Waterfall Frames", "Photo Mixer", "Picture Grids", "Multi Photo Camera", "Ghost Camera"};
        String[] featurePackages = {"com.prankdesk.brokenscreenprank", "com.km.faceswap", "com.km.snappyphotostickers", "com.km.cutpaste.util", "com.km.facemakeup", "com.km.picturequotes", "com.km.waterfallframes", "com.km.photo.mixer", "com.km.photogridbuilder", "com.km.multiphoto.camera", "com.km.ghostcamera"};
        Integer[] fallbackDrawables = {R.drawable.broken, R.drawable.faceswap, R.drawable.snapit, R.drawable.cutpaste, R.drawable.makeup, R.drawable.quotes, R.drawable.waterfalls, R.drawable.mixer, R.drawable.gridbuilder, R.drawable.multiphoto, R.drawable.ghostcamera};

        // Passed to the banner loader along with the arrays.
        int count = 6;
        AdBannerLoader.loadBanners(this.getApplication(), bannerContainer, count, featureKeys, featureTitles, featurePackages, fallbackDrawables);
    }

    public void onCreateCollage(View v) {
        isCollage = true;
        isCut = false;
        collageTitle = getString(R.string.create_collage_title);
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, StickerActivityFreeCollage.class);
        // An empty url starts the collage editor without a source image.
        intent.putExtra("url", "");
        intent.putExtra("titleKey", collageTitle);
        intent.putExtra("iscut", isCut);
        intent.putExtra("iscollage", isCollage);
        startActivity(intent);
    }

    public void onGalleryClick(View v) {
        isSmartBlend = false;
        Intent intent = new Intent().setClass(MainActivity.this, GalleryMultiSelectionActivity.class);
        intent.putExtra(GalleryIntentKeys.EXTRA_MESSAGE, getString(R.string.txt_two_photos_need_to_be_selected));
        intent.putExtra(GalleryIntentKeys.EXTRA_DONE_BUTTON, R.drawable.selector_done_btn);
        intent.putExtra(GalleryIntentKeys.EXTRA_LIMIT_SELECTION, true);
        intent.putExtra(GalleryIntentKeys.EXTRA_MIN_SELECTION, 2);
        intent.putExtra(GalleryIntentKeys.EXTRA_MAX_SELECTION, 2);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume every time this screen returns to the front.
        CutActivity.resetState = true;
        super.onResume();
    }

    public void onViewCreations(View v) {
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
        // Same six-character trim as ImageListActivity.loadImages, so both check one folder.
        path = path.substring(0, path.length() - 6);
        File f = new File(path);
        // listFiles returns null when the path is not a readable directory. It counts files of any
        // type, so ImageListActivity may still find no PNGs and close itself.
        File[] files = f.listFiles();
        // StartScreen opens only when the trimmed path is empty; otherwise a folder with at least
        // one entry opens the image list and anything else opens StartScreen2.
        if (path.length() > 0) {
            if (f.exists() && files != null && files.length > 0) {
                startActivity(new Intent(MainActivity.this, ImageListActivity.class));
            } else {
                startActivity(new Intent(MainActivity.this, StartScreen2.class));
            }
        } else {
            startActivity(new Intent(MainActivity.this, StartScreen.class));
        }
    }
}
