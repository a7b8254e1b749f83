// Stand-in for the gallery-with-stickers picker library: a plain single-photo picker.
package com.km.gallerywithstickerlibrary.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Single-photo picker: a grid of the .png/.jpg/.jpeg files found at any depth under external
 * storage, newest first. A tap finishes with RESULT_OK and the photo's absolute path in the
 * extra "path"; Back leaves the default RESULT_CANCELED. The multi-photo and sticker pickers
 * extend it and change what a tap does.
 */
public class GalleryTabActivity extends Activity {
    private static final int COLUMNS = 3;

    protected ArrayList<String> paths;
    protected BaseAdapter adapter;
    protected LinearLayout layout;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(GalleryIntentKeys.TITLE_KEY);
        if (title != null) {
            setTitle(title);
        }
        paths = loadPaths();
        thumbSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        adapter = new ThumbnailAdapter();

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClicked(position);
            }
        });
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
    }

    /**
     * The pictures to show, as absolute paths in display order.
     */
    protected ArrayList<String> loadPaths() {
        return listImages(Environment.getExternalStorageDirectory());
    }

    protected void onPhotoClicked(int position) {
        setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
        finish();
    }

    /**
     * Whether the picture at position is drawn framed, as picked.
     */
    protected boolean isMarked(int position) {
        return false;
    }

    /**
     * Absolute paths of the image files under dir at any depth, newest first; files modified at
     * the same time are ordered by path.
     */
    private static ArrayList<String> listImages(File dir) {
        ArrayList<File> files = new ArrayList<File>();
        collectImages(dir, files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.lastModified() != b.lastModified()) {
                    return a.lastModified() > b.lastModified() ? -1 : 1;
                }
                return a.getPath().compareTo(b.getPath());
            }
        });
        ArrayList<String> result = new ArrayList<String>();
        for (File file : files) {
            result.add(file.getAbsolutePath());
        }
        return result;
    }

    private static void collectImages(File dir, ArrayList<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                collectImages(child, out);
            } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                out.add(child);
            }
        }
    }

    /**
     * Decodes the file subsampled by a power of two, so its smaller side stays at least size.
     */
    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * One square thumbnail per path; a marked one gets a cyan frame.
     */
    private class ThumbnailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(GalleryTabActivity.this);
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, thumbSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            image.setImageBitmap(decodeThumbnail(paths.get(position), thumbSize));
            int frame = isMarked(position) ? thumbSize / 12 : 0;
            image.setPadding(frame, frame, frame, frame);
            image.setBackgroundColor(isMarked(position) ? Color.CYAN : Color.TRANSPARENT);
            return image;
        }
    }
}
