// Stand-in for the gallery-with-stickers picker library: a plain multi-photo picker.
package com.km.gallerywithstickerlibrary.multiselection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryIntentKeys;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.photoblendcollages.R;

import java.util.ArrayList;

/**
 * Multi-photo picker over the same grid as {@link GalleryTabActivity}: a tap toggles a photo
 * (picked ones are framed). Done finishes with RESULT_OK and "arrayImage", the paths in the
 * order picked, when their count lies within EXTRA_MIN_SELECTION..EXTRA_MAX_SELECTION
 * (default 1..any); otherwise it shows EXTRA_MESSAGE and stays.
 */
public class GalleryMultiSelectionActivity extends GalleryTabActivity {
    private final ArrayList<String> picked = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button done = new Button(this);
        done.setText(R.string.lib_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        layout.addView(done);
    }

    @Override
    protected void onPhotoClicked(int position) {
        String path = paths.get(position);
        if (!picked.remove(path)) {
            picked.add(path);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isMarked(int position) {
        return picked.contains(paths.get(position));
    }

    private void onDone() {
        int min = getIntent().getIntExtra(GalleryIntentKeys.EXTRA_MIN_SELECTION, 1);
        int max = getIntent().getIntExtra(GalleryIntentKeys.EXTRA_MAX_SELECTION, Integer.MAX_VALUE);
        if (picked.size() < min || picked.size() > max) {
            String message = getIntent().getStringExtra(GalleryIntentKeys.EXTRA_MESSAGE);
            Toast.makeText(this, message != null ? message : getString(R.string.lib_pick_first), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, resultFor(picked));
        finish();
    }

    /**
     * The result for the picked paths, in the order picked.
     */
    protected Intent resultFor(ArrayList<String> pickedPaths) {
        return new Intent().putStringArrayListExtra("arrayImage", pickedPaths);
    }
}
