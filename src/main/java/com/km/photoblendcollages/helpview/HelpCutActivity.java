/*
 * Hosts the animated cutting tutorial. After the first layout pass it has HelpCutView load its
 * image and paint, the view then plays its scripted selection, and when the view reports a
 * finished cut this screen opens AdvancedImageHelpScreen and finishes itself.
 */
package com.km.photoblendcollages.helpview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;

import java.util.List;

@SuppressLint("NewApi")
public class HelpCutActivity extends Activity implements
		HelpCutView.OnActionListener {

	
	enum CutShape {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR
	};

	private HelpCutView cutView;
	public static CutShape cutShape = CutShape.FREE_FORM;

	private void initCutView() {
		cutView = (HelpCutView) findViewById(R.id.sticker);
		cutView.setOnActionListener(this);

		// setupResources waits for the first global layout so that the view already has a size;
		// the listener removes itself, and isAlive is checked because removing from a dead
		// observer throws.
		ViewTreeObserver observer = cutView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				if (observer.isAlive()) {
					observer.removeOnGlobalLayoutListener(this);
				}
				cutView.setupResources();

			}
		});
	}

	@Override
	public void onCutComplete(RectF bounds, Path croppedPath,
			List<Point> points) {
		startActivity(new Intent(this, AdvancedImageHelpScreen.class));

		// The demo image is freed here, after the next screen is started and before this one
		// finishes.
		cutView.recycleBitmap();
		finish();

	}

	@Override
	public void onBackPressed() {
		// Cancels the pending demo tick so that the scripted stroke stops advancing once the user
		// leaves.
		cutView.stopPreview();
		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	public void onClickMagnifyingSetting(View view) {

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_help);
		initCutView();

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}

	}

}
