/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush panel (colours, size, brushes).
 */
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.drawonphotolib.brushes.BrushStroke;
import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.BrushType;
import com.km.drawonphotolib.settings.BrushSettings;

/**
 * The brush panel: a row of colour swatches, a size bar, a row of brush buttons and OK, built in
 * code; {@link #getView()} is added by the caller to its container (it sits at the bottom of a
 * RelativeLayout). Picking a brush sends a new BrushStroke of that kind, in the panel's colour,
 * alpha and size, to the style listener; picking a colour tells the colour listener and re-sends
 * the current brush in the new colour; moving the size bar re-sends it too. The current brush
 * kind is the one picked last in any panel (feather at first). Only one panel shows at a time:
 * show() closes the one shown before. OK, close() and the next panel's show() hide the panel,
 * remove its view from its parent and tell the listener onDismissed.
 */
public class BrushController {

    public interface Listener {
        void onDismissed(BrushController controller);

        void onColorSelected(BrushController controller, int color);
    }

    private static final int[] COLORS = {Color.RED, 0xffff8800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xff8800ff, Color.MAGENTA, Color.WHITE, Color.GRAY,
            Color.BLACK, 0xff8b4513};
    private static final int[] BRUSH_TYPES = {BrushType.PEN, BrushType.PENCIL, BrushType.FEATHER,
            BrushType.HIGHLIGHT, BrushType.GLOW, BrushType.SMUDGE, BrushType.CHALK,
            BrushType.CRAYON, BrushType.SKETCH, BrushType.SPRAY, BrushType.STIPPLE, BrushType.DOT,
            BrushType.MOSAIC, BrushType.MIRROR, BrushType.PATTERN, BrushType.RAINBOW,
            BrushType.WAVE, BrushType.WATER};
    private static final String[] BRUSH_NAMES = {"Pen", "Pencil", "Feather", "Highlight", "Glow",
            "Smudge", "Chalk", "Crayon", "Sketch", "Spray", "Stipple", "Dot", "Mosaic", "Mirror",
            "Pattern", "Rainbow", "Wave", "Water"};
    private static final int MAX_SIZE = 60;

    private static int currentType = BrushType.FEATHER;
    private static BrushController shownPanel;

    private final Context context;
    private final Listener listener;
    private final BrushStyleListener styleListener;
    private final LinearLayout panel;
    private final float dp;
    private int color;
    private int alpha = 255;
    private int size = 15;
    private int hardness = 50;
    private int shape = Paint.Cap.ROUND.ordinal();
    private int brushAngle;
    private boolean open;

    /**
     * @param color       the panel's starting colour (settings with a colour set override it)
     * @param showBrushes false hides the row of brush buttons
     * @param settings    the last brush's values, or null for the defaults
     */
    public BrushController(Context context, int color, boolean showBrushes, Listener listener,
            BrushStyleListener styleListener, BrushSettings settings) {
        this.context = context;
        this.color = color;
        this.listener = listener;
        this.styleListener = styleListener;
        if (settings != null) {
            if (settings.getColor() != Color.TRANSPARENT) {
                this.color = settings.getColor();
            }
            alpha = settings.getAlpha();
            size = settings.getSize();
            hardness = settings.getHardness();
            shape = settings.getShape();
            brushAngle = settings.getBrushAngle();
        }
        dp = context.getResources().getDisplayMetrics().density;
        panel = buildPanel(showBrushes);
    }

    public View getView() {
        return panel;
    }

    public boolean isOpen() {
        return open;
    }

    public void show() {
        if (shownPanel != null && shownPanel != this) {
            shownPanel.close();
        }
        shownPanel = this;
        open = true;
        panel.setVisibility(View.VISIBLE);
    }

    public void close() {
        open = false;
        if (shownPanel == this) {
            shownPanel = null;
        }
        panel.setVisibility(View.GONE);
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        listener.onDismissed(this);
    }

    private LinearLayout buildPanel(boolean showBrushes) {
        int pad = (int) (8 * dp);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xee202020);
        root.setPadding(pad, pad, pad, pad);
        root.setClickable(true);
        root.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.setLayoutParams(params);

        LinearLayout swatches = row(root);
        for (final int swatchColor : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (36 * dp), (int) (36 * dp));
            lp.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
            swatches.addView(swatch, lp);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = swatchColor;
                    listener.onColorSelected(BrushController.this, swatchColor);
                    sendBrush();
                }
            });
        }

        LinearLayout sizeRow = new LinearLayout(context);
        final TextView sizeLabel = new TextView(context);
        sizeLabel.setTextColor(Color.WHITE);
        sizeLabel.setMinWidth((int) (32 * dp));
        sizeLabel.setText(String.valueOf(size));
        sizeRow.addView(sizeLabel);
        SeekBar sizeBar = new SeekBar(context);
        sizeBar.setMax(MAX_SIZE - 1);
        sizeBar.setProgress(size - 1);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                size = progress + 1;
                sizeLabel.setText(String.valueOf(size));
                sendBrush();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sizeRow.addView(sizeBar, new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(sizeRow);

        LinearLayout brushes = row(root);
        for (int i = 0; i < BRUSH_TYPES.length; i++) {
            final int type = BRUSH_TYPES[i];
            Button button = new Button(context);
            button.setText(BRUSH_NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentType = type;
                    sendBrush();
                }
            });
            brushes.addView(button);
        }
        ((View) brushes.getParent()).setVisibility(showBrushes ? View.VISIBLE : View.GONE);

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        root.addView(ok);
        return root;
    }

    /** A horizontal row inside a sideways scroller, added to root. */
    private LinearLayout row(LinearLayout root) {
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        scroller.addView(row);
        root.addView(scroller);
        return row;
    }

    private void sendBrush() {
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        BrushStroke brush = BrushStroke.create(currentType, context, screen.widthPixels, screen.heightPixels);
        brush.setColor(color);
        brush.setAlpha(alpha);
        brush.setSize(size);
        brush.setHardness(hardness);
        brush.setStrokeCap(Paint.Cap.values()[shape]);
        brush.setBrushAngle(brushAngle);
        styleListener.onObjectSelected(brush);
    }
}
