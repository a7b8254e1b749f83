/*
 * Lists the PNG files in the app's save folder on external storage, newest first, and shows them
 * in a grid where tapping one opens ImageDisplayScreen with its path. Each onResume starts a
 * background task that rebuilds the images list through loadImages. Then, on the UI thread, it
 * either installs a new GalleryAdapter over that list or, when nothing was found, shows the
 * warning text and finishes. Ads are shown on creation and on back whenever the ad manager reports
 * one ready.
 */
package com.km.photoblendcollages.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.km.photoblendcollages.R;
import com.km.photoblendcollages.adapter.GalleryAdapter;
import com.km.photoblendcollages.util.GalleryItem;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class ImageListActivity extends Activity {

    private GridView gridView;
    private GalleryAdapter adapter;
    /**
     * Replaced wholesale by each loadImages call, which runs off the UI thread; the grid is only
     * given the list after that call has finished.
     */
    private ArrayList<GalleryItem> images = new ArrayList<GalleryItem>();
    private TextView warningText;

    /**
     * Rebuilds images from scratch, so a missing folder, a null listing or a folder with no PNG
     * files all leave it empty, which showImages treats as nothing to show.
     */
    private void loadImages() {
        images = new ArrayList<GalleryItem>();

        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path);
        // Drops the last six characters of the configured path before listing;
        // MainActivity.onViewCreations trims the same way, so both look at one folder.
        path = path.substring(0, path.length() - 6);

        Log.v("KM", "filePath :" + path);

        File f = new File(path);
        if (f.exists()) {
            // Keeps only names ending in .png, in any letter case.
            File[] files = f.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".png");
                }
            });

            if (files != null) {
                // Sorts newest first by modification time: with f1 modified at 100 and f2 at 200,
                // compareFiles returns a positive value, so f2 comes before f1.
                Arrays.sort(files, new Comparator() {
                    public int compareFiles(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareFiles((File) o1, (File) o2);
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    final SimpleDateFormat displayFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
                    DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Skips the first six characters of the name, when the part before the last
                    // dot is that long, and stops before the last dot. What remains is parsed as
                    // yyyyMMddHHmmss.
                    int dot = files[i].getName().lastIndexOf(".");
                    // Example: for "x.png" the dot is at 1, so the substring is "x", parsing fails
                    // and "x" becomes the caption.
                    String strDate = files[i].getName().substring(dot < 6 ? 0 : 6, dot);
                    try {
                        Date d = sdf.parse(strDate);
                        strDate = displayFormat.format(d);
                    } catch (ParseException e) {
                        // not a timestamp: keep the raw name part
                    }
                    // Each item pairs the caption, either a formatted time or the raw name part,
                    // with the file's absolute path.
                    images.add(new GalleryItem(strDate, files[i].getAbsolutePath()));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the ad without waiting for it, then lets the normal back handling close the
        // screen.
        if (AdManager.isAdReady(this.getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layoutgrid);

        gridView = (GridView) findViewById(R.id.gridView);

        warningText = (TextView) findViewById(R.id.textWarn);
        // Stays hidden until a load finds no images.
        warningText.setVisibility(View.GONE);
        if (AdManager.isAdReady(this.getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created anew on each resume, since an AsyncTask runs only once; returning to this screen
        // therefore picks up files saved in the meantime.
        AsyncTask<String, String, GalleryAdapter> imageLoader = new AsyncTask<String, String, GalleryAdapter>() {

            protected GalleryAdapter doLoad(String... strings) {
                loadImages();
                // The result is unused; showImages reads the images field instead.
                return null;
            }

            protected void showImages(GalleryAdapter adapt) {
                // An empty result hides the grid, shows the warning and closes the screen,
                // returning the user to the previous one.
                if (images.size() > 0) {
                    warningText.setVisibility(View.GONE);
                    adapter = new GalleryAdapter(ImageListActivity.this, R.layout.your_creation_item, images);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            Intent imageIntent = new Intent(ImageListActivity.this, ImageDisplayScreen.class);
                            // The item comes from the list the grid shows, not from images,
                            // which a later load replaces and refills.
                            imageIntent.putExtra("imgPath", ((GalleryItem) parent.getItemAtPosition(position)).getPath());
                            startActivity(imageIntent);
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    finish();
                }
                super.onPostExecute(adapt);
            }

            @Override
            protected GalleryAdapter doInBackground(String... strings) {
                // Runs on a worker thread; onPostExecute then runs on the UI thread, which is why
                // all view changes live in showImages.
                return doLoad(strings);
            }

            @Override
            protected void onPostExecute(GalleryAdapter imageGridAdapter) {
                showImages(imageGridAdapter);
            }
        };
        imageLoader.execute();
    }
}
