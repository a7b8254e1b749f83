/*
 * Stand-in for the drawing library (com.km.drawonphotolib): one of its free-hand brushes.
 */
package com.km.drawonphotolib.brushes;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.km.drawonphotolib.brushstyles.BrushType;

/**
 * A line whose colour drifts from the brush colour to a hue 45 degrees on and back, repeating
 * every ten brush widths.
 */
public class RainbowBrush extends BrushStroke {

    public RainbowBrush() {
        super(BrushType.RAINBOW);
    }

    @Override
    protected void style(Paint paint) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[0] = (hsv[0] + 45) % 360;
        int shifted = Color.HSVToColor(Color.alpha(color), hsv);
        float period = size * 10 + 20;
        paint.setShader(new LinearGradient(0, 0, period, period, new int[] {color, shifted, color},
                null, Shader.TileMode.REPEAT));
    }
}
