/*
 * Each effect becomes a vertical item with an icon over its label, and items are appended to the
 * layout in array order. Its click handler reports the icon id, so listeners tell effects apart by
 * drawable id, not by position.
 */
package com.km.photoblendcollages.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.photoblendcollages.listeners.EffectListener;

/**
 * Fills the effect strip: one item (icon above its label) per effect. A tap on an item calls
 * listener.onEffectSelected with that item's icon id.
 */
public class TextureMenuBuilder {

    public static void build(Context context, LinearLayout layout, final EffectListener listener, int[] icons,
                             int[] labels) {
        // Six density-independent pixels converted to screen pixels and truncated. At density 2
        // this gives 12.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        // icons and labels are parallel arrays. labels needs at least as many entries as icons, or
        // the label lookup throws.
        for (int i = 0; i < icons.length; i++) {
            // Copied into a final local so each click handler captures its own icon rather than
            // the loop index.
            final int icon = icons[i];
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(padding, padding, padding, padding);

            ImageView image = new ImageView(context);
            image.setImageResource(icon);
            item.addView(image);

            TextView label = new TextView(context);
            label.setText(context.getString(labels[i]));
            label.setGravity(Gravity.CENTER);
            item.addView(label);

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEffectSelected(icon);
                }
            });
            layout.addView(item);
        }
    }
}
