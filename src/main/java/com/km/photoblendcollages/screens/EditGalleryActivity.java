/*
 * Lists the PNG files in EditorState.OUTPUT_DIR as a grid, newest first, and labels each one with
 * a date taken from its file name. onResume rebuilds the list and the adapter every time the
 * screen comes back, so files deleted or moved in the display screen disappear from the grid. A
 * tap clears the adapter's image loader and opens AdvancedImageDisplayScreen with that file's path
 * under "imgPath". When no images remain, the screen opens StartScreen and finishes.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.adapter.GalleryAdapter;
import com.km.photoblendcollages.util.EditorState;
import com.km.photoblendcollages.util.GalleryItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class EditGalleryActivity extends Activity {

    private GridView gridView;
    private ArrayList<com.km.photoblendcollages.util.GalleryItem> items = new ArrayList<>();
    private GalleryAdapter galleryAdapter;
    /**
     * Produces labels such as month, day, 12-hour time and an AM/PM marker. The instance is static
     * and shared by every instance of this screen.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd hh:mm aaa");

    private void loadItems() {
        // A fresh list is built on each call. A missing output folder leaves it empty, and
        // onResume then leaves the screen.
        items = new ArrayList<>();
        File parent = new File(EditorState.OUTPUT_DIR);
        Log.v("KM", "exist :" + parent.exists());
        if (parent.exists()) {
            // only list files ending in ".png"
            File[] files = parent.listFiles(
                    new FilenameFilter() {
                        public boolean accept(
                                File dir, String name) {
                            return name.toLowerCase().endsWith(".png");
                        }
                    }
            );
            // A folder that cannot be listed shows as empty.
            if (files == null) {
                return;
            }
            // The sort is descending by lastModified because d2 is compared to d1. Files modified
            // at times 200 and 100 come out in the order 200, then 100.
            Arrays.sort(files, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareFiles((File) o1, (File) o2);
                }

                public int compareFiles(File o1, File o2) {
                    Long d1 = o1.lastModified();
                    Long d2 = o2.lastModified();
                    return d2.compareTo(d1);
                }
            });
            String baseName, date;
            for (int i = 0; i < files.length; i++) {
                // Files are expected to be named by epoch milliseconds, optionally with
                // CUT_MARKER; for "1700000000000.png" the label becomes a formatted date.
                baseName = files[i].getName().substring(0, files[i].getName().lastIndexOf("."));
                // If the name is not a number, parseLong throws and the label stays the base name
                // with the marker removed, so "photo.png" is labelled "photo".
                date = baseName = baseName.replace(EditorState.CUT_MARKER,"");
                try {
                    date = dateFormat.format(new Date(Long.parseLong(baseName)));
                } catch (Exception ex) {
                    Log.v("KM", "error Formatting", ex);
                }
                // Each GalleryItem keeps the absolute path, and the click handler later reads that
                // path by grid position.
                items.add(new GalleryItem(date, files[i].getAbsolutePath()));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editgrid);
        if (AdManager.isAdLoaded(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the thumbnails the adapter's loader holds. The adapter may be null if the
        // screen never found any images.
        if (galleryAdapter != null && galleryAdapter.loader != null) {
            galleryAdapter.loader.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        long startTime = System.currentTimeMillis();
        // Reloading here, not in onCreate, keeps the grid in step with changes made by screens
        // opened from it.
        loadItems();
        gridView = (GridView) findViewById(R.id.gridView);
        TextView warningText = (TextView) findViewById(R.id.textWarn);
        Log.v("KM", "Total Items = " + items.size());
        if (items.size() > 0) {
            warningText.setVisibility(View.GONE);
            galleryAdapter = new GalleryAdapter(this, R.layout.your_creation_item, items);
            gridView.setAdapter(galleryAdapter);
            gridView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        public void onItemClick(
                                AdapterView<?> parent, View v, int position, long id) {
                            Log.v("KM", "selected :" + position);
                            // The thumbnail loader is cleared before the display screen starts,
                            // which frees its memory while that screen loads the full image.
                            if (galleryAdapter.loader != null) {
                                galleryAdapter.loader.clear();
                            }
                            Intent evt = new Intent(EditGalleryActivity.this, AdvancedImageDisplayScreen.class);
                            evt.putExtra("imgPath", items.get(position).getPath());
                            startActivity(evt);

                        }
                    }
            );
        } else {
            // With no images, the warning is shown briefly, then StartScreen replaces this screen.
            gridView.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);

            startActivity(new Intent(this, StartScreen.class));
            this.finish();

        }
        // Logs the time taken to scan the folder and build the grid.
        long endTime = System.currentTimeMillis();
        Log.v("KM", "Time Taken ms=" + (endTime - startTime));
    }


}
