/*
 * Settings screen with two on/off image toggles for magnify options and a colour swatch, all
 * backed by SettingsPrefs. Each tap writes the preference first, and then refreshCheckboxes
 * redraws every control from the stored values. The screen therefore always reflects what was
 * saved rather than any state of its own. The colour is chosen in a ColorPickerDialog seeded with
 * the stored colour.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dexati.adclient.AdManager;
import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.util.SettingsPrefs;

public class SettingScreen extends Activity {

    private void updateColorPreview(int color) {
        SettingScreen.this.findViewById(R.id.imageview_current_color).setBackgroundColor(color);
    }

    /**
     * Reads each flag back from SettingsPrefs and picks btn_on or btn_off, then repaints the
     * colour swatch; called on create and after every tap.
     */
    private void refreshCheckboxes() {
        if (SettingsPrefs.isMagnifyCutEnabled(this))
            ((ImageView) SettingScreen.this.findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_on);
        else
            ((ImageView) SettingScreen.this.findViewById(R.id.imageview_checkbox_mgnify_cut)).setImageResource(R.drawable.btn_off);

        if (SettingsPrefs.isMagnifyAdvEditEnabled(this))
            ((ImageView) SettingScreen.this.findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_on);
        else
            ((ImageView) SettingScreen.this.findViewById(R.id.imageview_checkbox_mgnify_adv_edit)).setImageResource(R.drawable.btn_off);

        updateColorPreview(SettingsPrefs.getPickedColor(getApplicationContext()));
    }

    public void showColorPicker() {
        // Starts from the saved colour, so opening and cancelling leaves it as it was.
        final ColorPickerDialog colorPicker = new ColorPickerDialog(this, SettingsPrefs.getPickedColor(this));
        colorPicker.setTitle(getString(R.string.pick_a_color));
        colorPicker.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves the chosen colour, then repaints the swatch from the stored value rather
                // than from the dialog.
                SettingsPrefs.setPickedColor(SettingScreen.this, colorPicker.getSelectedColor());
                updateColorPreview(SettingsPrefs.getPickedColor(getApplicationContext()));
            }
        });
        // Cancel only dismisses; nothing is written.
        colorPicker.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        colorPicker.show();
    }

    @Override
    public void onBackPressed() {
        // Shows the ad if one is ready and still closes the screen.
        if (AdManager.isAdReady(this.getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    public void onClickImageView(View view) {
        switch (view.getId()) {
            case R.id.imageview_checkbox_mgnify_cut:
                // Flips the stored flag; the matching image is drawn by refreshCheckboxes below.
                if (SettingsPrefs.isMagnifyCutEnabled(this))
                    SettingsPrefs.setMagnifyCutEnabled(this, false);
                else
                    SettingsPrefs.setMagnifyCutEnabled(this, true);
                break;
            case R.id.imageview_checkbox_mgnify_adv_edit:
                if (SettingsPrefs.isMagnifyAdvEditEnabled(this))
                    SettingsPrefs.setMagnifyAdvEditEnabled(this, false);
                else
                    SettingsPrefs.setMagnifyAdvEditEnabled(this, true);
                break;
            case R.id.imageview_current_color:
                // show returns at once, so refreshCheckboxes runs with the old colour, and the OK
                // handler repaints the swatch after a choice.
                showColorPicker();
                break;
        }
        refreshCheckboxes();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_screen);

        refreshCheckboxes();
        if (AdManager.isAdReady(this.getApplication())) {
            AdManager.showAd();
        }
    }
}
