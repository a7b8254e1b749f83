/*
 * Static integer and colour helpers: clamping, linear interpolation and range remapping, ARGB
 * channel blending and averaging, and a convolution that builds a new bitmap from the source's
 * pixels without changing the source.
 */
package com.km.photoblendcollages.coloreffect.filtercache;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageMath {
    /**
     * Absolute difference |e - s| as a float, computed as the square root of its square; for
     * example (3, 7) gives 4.
     */
    public static float distance(int s, int e) {
        return (float) Math.sqrt(Math.pow(e - s, 2));
    }

    /**
     * Clamps coord into [s2, e2], takes its offset from s2 and scales it by the ratio of the two
     * range lengths before adding s1. For example coord 15, s1 0, e1 100, s2 10, e2 20 gives
     * offset 5 times 100/10, which is 50. Needs s2 < e2.
     */
    public static float remapCoordinate(int coord, int s1, int e1, int s2, int e2) {
        float srcLen = distance(s2, e2);
        float dstLen = distance(s1, e1);

        float offset = (clamp(coord, s2, e2) - s2);

        return ((dstLen / srcLen) * offset) + s1;
    }

    /**
     * delta 0 gives start and delta 1 gives end, truncated toward zero; 0.25 between 100 and 200
     * gives 125.
     */
    public static int lerp(float delta, int start, int end) {
        return (int) (start + (end - start) * delta);
    }

    public static int clamp255(int x) {
        return clamp(x, 0, 255);
    }

    /**
     * Assumes a <= b; otherwise b is returned.
     */
    public static int clamp(int x, int a, int b) {
        return Math.min(b, Math.max(a, x));
    }

    /**
     * Performs a Convolution of the bitmap image using the provided matrix.
     *
     * @param bmp
     * @param matrix
     * @return The new bitmap after applying the provided matrix.
     */
    public static Bitmap convolve(Bitmap bmp, float[][] matrix) {

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        int lastX = (w - 1);
        int lastY = (h - 1);

        int[] srcPixels = new int[w * h];
        int[] outPixels = new int[w * h];
        bmp.getPixels(srcPixels, 0, w, 0, 0, w, h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        int rows = matrix.length;
        int cols = matrix[0].length;

        // The outer one-pixel border is skipped and stays 0, that is fully transparent black, in
        // the result.
        for (int x = 1; x <= lastX - 1; x++) {
            for (int y = 1; y <= lastY - 1; y++) {
                int r = 0;
                int g = 0;
                int b = 0;
                int a = 0;

                int[][] colour = new int[rows][cols];

                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        // The window starts one pixel left of and above (x, y), so a 3x3 matrix is
                        // centred on it; i steps along x and j along y.
                        colour[i][j] = srcPixels[((x - 1) + i) + ((y - 1) + j) * w];
                    }
                }

                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        // Compound assignment casts each float step back to int, truncating every
                        // term before the final clamp.
                        a += matrix[i][j] * Color.alpha(colour[i][j]);
                        r += matrix[i][j] * Color.red(colour[i][j]);
                        g += matrix[i][j] * Color.green(colour[i][j]);
                        b += matrix[i][j] * Color.blue(colour[i][j]);
                    }
                }

                a = Math.min(Math.max(a, 0), 255);

                r = Math.min(Math.max(r, 0), 255);

                g = Math.min(Math.max(g, 0), 255);

                b = Math.min(Math.max(b, 0), 255);

                int color = Color.argb(a, r, g, b);
                outPixels[x + y * w] = color;

            }
        }
        bitmap.setPixels(outPixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    public static int[] toPixelArray(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Row-major: the pixel at (x, y) lands at index x + y * width.
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);

        return pixels;
    }

    /**
     * amount 0 returns c1 and amount 1 returns c2; at 0.5, red channels of 200 and 100 give 150.
     */
    public static int blendColors(float amount, int c1, int c2) {

        int a1 = (c1 >> 24) & 0xff;
        int r1 = (c1 >> 16) & 0xff;
        int g1 = (c1 >> 8) & 0xff;
        int b1 = c1 & 0xff;

        int a2 = (c2 >> 24) & 0xff;
        int r2 = (c2 >> 16) & 0xff;
        int g2 = (c2 >> 8) & 0xff;
        int b2 = c2 & 0xff;

        a1 = lerp(amount, a1, a2);
        r1 = lerp(amount, r1, r2);
        g1 = lerp(amount, g1, g2);
        b1 = lerp(amount, b1, b2);

        // Each channel stays in 0..255 while amount is in 0..1, so the shifts cannot overlap.
        return (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
    }

    /**
     * Mean of red, green and blue with alpha ignored, rounded down; channels 10, 20 and 31 give
     * 20.
     */
    public static int averageChannel(int color) {
        return (((color >> 16) & 0xff) + ((color >> 8) & 0xff) + (color & 0xff)) / 3;
    }
}
