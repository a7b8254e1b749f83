/*
 * Second entry screen whose collage action opens StickerActivityFreeCollage with an empty "url",
 * the collage title and flags marking a collage rather than a cut, then closes itself.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.freecollage.StickerActivityFreeCollage;

public class StartScreen2 extends Activity {

    private String title;
    private boolean isCollage;
    private boolean isCut = false;

    /**
     * Left empty because this screen starts no activity for a result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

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
        setContentView(R.layout.start2);



        if(AdManager.isAvailable(getApplication()))
            AdManager.show();


    }

    public void onCreateCollage(View v) {
        isCollage = true;
        isCut = false;
        title = getString(R.string.create_collage_title);


        Intent intent = new Intent();



        intent.setClass(this, StickerActivityFreeCollage.class);




        intent.putExtra("url", "");
        intent.putExtra("titleKey", title);
        intent.putExtra("iscut", isCut);
        intent.putExtra("iscollage", isCollage);
        startActivity(intent);
        // Closes this screen so that leaving the collage does not return to it.
        finish();

    }
}
