/*
 * Binds each GalleryItem to a grid cell, reusing a recycled view when one is offered; the item's
 * label goes into the cell's text view, and its path goes with the cell's image view to the one
 * ImageLoader the adapter creates.
 */
package com.km.photoblendcollages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.photoblendcollages.R;
import com.km.photoblendcollages.loader.ImageLoader;
import com.km.photoblendcollages.util.GalleryItem;

import java.util.ArrayList;

/**
 * Grid cells of saved images: the label under a 150 x 150 thumbnail loaded by {@link #loader}.
 */
public class GalleryAdapter extends ArrayAdapter<GalleryItem> {
    private final int layoutRes;
    public ImageLoader loader;

    public GalleryAdapter(Context context, int layoutRes, ArrayList<GalleryItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        loader = new ImageLoader(context, 150, 150);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh cell is inflated, with attachToRoot false because the adapter view adds the
        // returned cell itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        GalleryItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView)).setText(item.getLabel());
        // Runs on every bind, recycled cells included, so the loader always gets the image view
        // that now shows this position.
        loader.display(item.getPath(), (ImageView) convertView.findViewById(R.id.imageView));
        return convertView;
    }
}
