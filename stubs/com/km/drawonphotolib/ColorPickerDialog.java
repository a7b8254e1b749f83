/*
 * Stand-in for the drawing library (com.km.drawonphotolib): the brush panel under its older name.
 */
package com.km.drawonphotolib;

import android.content.Context;

import com.km.drawonphotolib.brushstyles.BrushStyleListener;
import com.km.drawonphotolib.brushstyles.DrawingObjectListener;
import com.km.drawonphotolib.settings.BrushSettings;

/**
 * The same panel as {@link BrushController}, with the older listener names: onOk is
 * onColorSelected, onCancel is onDismissed, isShown/hide are isOpen/close.
 */
public class ColorPickerDialog extends BrushController {

    public interface ColorPickerListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    public ColorPickerDialog(Context context, int color, boolean showBrushes,
            final ColorPickerListener listener, final DrawingObjectListener drawingListener,
            BrushSettings settings) {
        super(context, color, showBrushes, new BrushController.Listener() {
            @Override
            public void onDismissed(BrushController controller) {
                listener.onCancel((ColorPickerDialog) controller);
            }

            @Override
            public void onColorSelected(BrushController controller, int color) {
                listener.onOk((ColorPickerDialog) controller, color);
            }
        }, new BrushStyleListener() {
            @Override
            public void onObjectSelected(Object o) {
                drawingListener.onDrawingObjectSelected(o);
            }
        }, settings);
    }

    public boolean isShown() {
        return isOpen();
    }

    public void hide() {
        close();
    }
}
