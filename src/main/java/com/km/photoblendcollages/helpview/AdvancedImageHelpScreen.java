/*
 * Shows a static help layout and, whenever AdManager reports an ad available, shows that ad both
 * when the screen is created and again just before the default back handling closes it.
 */
package com.km.photoblendcollages.helpview;

import android.app.Activity;
import android.os.Bundle;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;

public class AdvancedImageHelpScreen extends Activity {
	
	@Override
	public void onBackPressed() {
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advancedimageshelpcreen);
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

	}

	
}
