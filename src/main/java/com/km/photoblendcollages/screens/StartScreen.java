/*
 * Entry screen whose cut action opens the gallery picker and passes the picked photo on to
 * CutActivity. onCut sets the title and flags, then launchGallery starts GalleryTabActivity for a
 * result with extras for title, search and look. onActivityResult starts CutActivity with the
 * returned "path" as "url" and fixed flags. It then finishes this screen whether or not a photo
 * was picked.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photoblendcollages.R;

public class StartScreen extends Activity {
    private boolean isCut = false;
    private boolean isCollage;
    private boolean isGallery;
    /**
     * Shown as the gallery's title; onCut sets it before every launch.
     */
    private String title;

    public void launchGallery() {
        Intent i = new Intent(StartScreen.this, GalleryTabActivity.class);
        i.putExtra(GalleryIntentKeys.TITLE_KEY, title);
        i.putExtra(GalleryIntentKeys.SHOW_SEARCH, true);
        i.putExtra(GalleryIntentKeys.SHOW_CAMERA, false);
        i.putExtra(GalleryIntentKeys.SEARCH_ICON, R.drawable.ic_search);
        i.putExtra(GalleryIntentKeys.TAB_SELECTED_BG, R.drawable.tab_selectbackground_selected);
        i.putExtra(GalleryIntentKeys.SUBTAB_BG, R.drawable.bg_subtabs);

        i.putExtra(GalleryIntentKeys.SEARCH_FIELD_BG, R.drawable.inputtextfield_search);
        i.putExtra(GalleryIntentKeys.SHOW_FILTERS, false);
        // The request code 200 is not checked in onActivityResult. Any RESULT_OK result is handled
        // the same way.
        startActivityForResult(i, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (data != null) {
                try {

                    // Passed on as is, even when the extra is absent and this is null.
                    String photoPath = data.getStringExtra("path");

                    Intent intent = new Intent();
                    intent.setClass(this, CutActivity.class);

                    intent.putExtra("url", photoPath);
                    intent.putExtra("iscut", true);
                    intent.putExtra("iscollage", false);
                    intent.putExtra("isGallery", true);
                    startActivity(intent);
                }

                catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        else {
            try {
                // Matters only when a caller started this screen for a result.
                setResult(RESULT_CANCELED);
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs on both branches, so this screen is not left behind CutActivity or after a
        // cancelled pick.
        finish();
    }

    @Override
    public void onBackPressed() {
        
        if(AdManager.isAvailable(getApplication()))
            AdManager.show();
        
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

        
        if(AdManager.isAvailable(getApplication()))
            AdManager.show();
        
    }

    /**
     * Takes the tapped View, the signature Android requires for a click handler named in a layout.
     */
    public void onCut(View v) {

        isCut = true;
        isCollage = false;
        isGallery = true;

        title = getString(R.string.cut_title);
        launchGallery();

    }
}
