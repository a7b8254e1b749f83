package com.km.photoblendcollages.coloreffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.photoblendcollages.coloreffect.filtercache.EffectImageLoader;

import java.util.ArrayList;

/**
 * The horizontal strip of effect previews: one thumbnail and name per effect; a tap reports the
 * effect's index.
 */
public class HomeFeatureLayout extends HorizontalScrollView {

    public interface OnItemLockedListener {
        void onEffectSelected(int index);
    }

    private OnItemLockedListener listener;

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemLockedListener(OnItemLockedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the strip. Views are made with this layout's own context (the Activity), because the
     * loader thread casts each thumbnail's context to Activity; the context argument (the
     * application context) and the overlay are not used. Each thumbnail shows thumb until the
     * loader delivers the effect applied to it; thumbnails are size.x / 7 square, which leaves
     * room for the name inside a selector (size.x / 4) * 0.75 high.
     */
    public void initialize(Context context, EffectImageLoader loader, Bitmap thumb, Bitmap overlay,
                           ArrayList<String> names, Point size, ColorEffectConfig.EffectSpec[] specs) {
        // Calling this again drops the old strip first, so items are never doubled.
        removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
        // A 1080 px wide size gives 154 px square thumbnails.
        int side = size.x / 7;
        for (int i = 0; i < specs.length; i++) {
            // A final copy for the click listener, which cannot capture the loop variable.
            final int index = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(4, 4, 4, 4);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(thumb);
            item.addView(imageView, new LinearLayout.LayoutParams(side, side));
            TextView label = new TextView(getContext());
            // names is read by the same index as specs, so it needs at least as many entries, in
            // the same order.
            label.setText(names.get(i));
            label.setTextSize(10);
            label.setSingleLine();
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.CENTER);
            item.addView(label, new LinearLayout.LayoutParams(side, LinearLayout.LayoutParams.WRAP_CONTENT));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener has to be set before the first tap.
                    listener.onEffectSelected(index);
                }
            });
            row.addView(item);
            // The loader thread checks the tag against the task's spec before updating the view.
            imageView.setTag(specs[i]);
            // Each effect is applied to thumb by the loader, which replaces the placeholder later.
            loader.display(specs[i], names.get(i), getContext(), imageView, null);
        }
    }
}
