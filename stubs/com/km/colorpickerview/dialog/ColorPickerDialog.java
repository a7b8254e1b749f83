/*
 * Stand-in for the colour picker library (com.km.colorpickerview): its colour picking dialog.
 */
package com.km.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * An AlertDialog (the caller sets its title and buttons) showing the current colour as a bar
 * above a row of swatches; a tapped swatch becomes the selected colour and fills the bar.
 */
public class ColorPickerDialog extends AlertDialog {

    private static final int[] COLORS = {Color.RED, 0xffff8800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xff8800ff, Color.MAGENTA, Color.WHITE, Color.LTGRAY,
            Color.GRAY, Color.BLACK};

    private int selectedColor;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        selectedColor = initialColor;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * dp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        final View current = new View(context);
        current.setBackgroundColor(initialColor);
        content.addView(current, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));

        HorizontalScrollView scroller = new HorizontalScrollView(context);
        LinearLayout swatches = new LinearLayout(context);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp));
            lp.setMargins(pad / 2, pad, pad / 2, 0);
            swatches.addView(swatch, lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    current.setBackgroundColor(color);
                }
            });
        }
        scroller.addView(swatches);
        content.addView(scroller);
        setView(content);
    }

    /** The colour last tapped, or the initial colour. */
    public int getSelectedColor() {
        return selectedColor;
    }
}
