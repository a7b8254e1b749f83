/*
 * Each filter reads the source pixels through ImageMath.toPixelArray, changes them, and writes
 * them into a fresh bitmap through create. Per-pixel filters pass a PixelOp to map; matrix, mix,
 * curves, duotone, vignette and alpha are built this way, while convolve walks each pixel's
 * neighbourhood itself. Public parameters use effect units such as percent, tenths of a stop or
 * gamma times ten. A look chains calls inside out, and each step allocates its own intermediate
 * bitmap.
 */
package com.km.photoblendcollages.coloreffect.imaging.effects.filters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.photoblendcollages.coloreffect.filtercache.ImageMath;

import java.util.Arrays;

/**
 * The colour effects. Every filter returns a new ARGB_8888 bitmap and leaves the source untouched;
 * alpha is kept (only alpha() changes it). The named looks are short combinations of a few basic
 * operations: a colour matrix, per-channel curves, a duotone map, a vignette and convolution.
 */
public class ColorFilters {

    /** A per-pixel operation on an unpremultiplied ARGB colour at (x, y). */
    private interface PixelOp {
        /**
         * Only vignette uses x and y; the other operations depend on the colour alone.
         */
        int apply(int c, int x, int y);
    }

    private static Bitmap map(Bitmap src, PixelOp op) {
        int w = src.getWidth();
        int[] px = ImageMath.toPixelArray(src);
        for (int i = 0; i < px.length; i++) {
            // Pixels are row-major, so index i is x = i % w, y = i / w; in a 4-wide image, i = 9
            // is (1, 2).
            px[i] = op.apply(px[i], i % w, i / w);
        }
        return create(px, w, src.getHeight());
    }

    private static Bitmap create(int[] px, int w, int h) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Stride w copies the row-major array from (0, 0), so px must hold w * h entries.
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** c's alpha with the given channels, rounded and clamped. */
    private static int argb(int c, float r, float g, float b) {
        // Each channel is rounded and then clamped to 0..255 before shifting, so matrix results
        // like 345 or -20 saturate to 255 or 0 and cannot spill into the neighbouring channel.
        return (c & 0xFF000000) | ImageMath.clamp255(Math.round(r)) << 16
                | ImageMath.clamp255(Math.round(g)) << 8 | ImageMath.clamp255(Math.round(b));
    }

    /** A 3x4 colour matrix: rows red, green, blue of (r, g, b, offset). */
    private static Bitmap matrix(Bitmap src, final float... m) {
        return map(src, new PixelOp() {
            @Override
            public int apply(int c, int x, int y) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // m needs 12 entries, and entries 3, 7 and 11 are offsets in 0..255 units. For
                // example, sepia's red row on white gives (.393 + .769 + .189) * 255, about 345,
                // which is clamped to 255.
                return argb(c, m[0] * r + m[1] * g + m[2] * b + m[3],
                        m[4] * r + m[5] * g + m[6] * b + m[7],
                        m[8] * r + m[9] * g + m[10] * b + m[11]);
            }
        });
    }

    /** Scales each channel, then adds an offset to it. */
    private static Bitmap mix(Bitmap src, float r, float g, float b, float dr, float dg, float db) {
        // The matrix is diagonal, so channels never mix: invert's scale -1 with offset 255 maps
        // 200 to 55.
        return matrix(src, r, 0, 0, dr, 0, g, 0, dg, 0, 0, b, db);
    }

    /** Looks each channel up in its own 256-entry table. */
    private static Bitmap curves(Bitmap src, final int[] lr, final int[] lg, final int[] lb) {
        return map(src, new PixelOp() {
            @Override
            public int apply(int c, int x, int y) {
                // Each table is indexed by a 0..255 channel value, so it needs 256 entries; its
                // output still passes through argb's clamp.
                return argb(c, lr[Color.red(c)], lg[Color.green(c)], lb[Color.blue(c)]);
            }
        });
    }

    /** out = 255 * (v / 255) ^ exponent. */
    private static int[] gammaLut(double exponent) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // 0 and 255 stay fixed. Exponent 10/15 ≈ 0.667 maps 64 to round(255 * 0.251^0.667) =
            // 101, which lifts the midtones.
            lut[v] = (int) Math.round(255 * Math.pow(v / 255.0, exponent));
        }
        return lut;
    }

    /** Linear stretch of lo..hi onto 0..255. */
    private static int[] stretchLut(int lo, int hi) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // Math.max(1, hi - lo) avoids a zero divisor when a channel is flat. Values below lo
            // clamp to 0 and values above hi to 255. With lo 50 and hi 200, 125 maps to round(75 *
            // 255 / 150) = 128.
            lut[v] = ImageMath.clamp255(Math.round((v - lo) * 255f / Math.max(1, hi - lo)));
        }
        return lut;
    }

    /** Maps each pixel's brightness onto the gradient dark..light. */
    private static Bitmap duotone(Bitmap src, final int dark, final int light) {
        return map(src, new PixelOp() {
            @Override
            public int apply(int c, int x, int y) {
                // The channel average divided by 255 is the blend position between dark and light;
                // only the tone's RGB is kept, and the source alpha is put back.
                int tone = ImageMath.blendColors(ImageMath.averageChannel(c) / 255f, dark, light);
                return (c & 0xFF000000) | (tone & 0xFFFFFF);
            }
        });
    }

    /** Darkens towards the corners: strength 0 leaves the image, 1 makes the corners black. */
    private static Bitmap vignette(Bitmap src, final float strength) {
        // max is the squared distance from the centre to a corner, so the blend factor rises from
        // 0 at the centre to strength at the corners; a 200x100 image has max = 100² + 50² =
        // 12500.
        final float cx = src.getWidth() / 2f, cy = src.getHeight() / 2f, max = cx * cx + cy * cy;
        return map(src, new PixelOp() {
            @Override
            public int apply(int c, int x, int y) {
                // Adding 0.5 measures from the pixel's centre, which keeps the falloff symmetric
                // about the image centre.
                float dx = x + 0.5f - cx, dy = y + 0.5f - cy;
                // The blend target has black RGB and c's own alpha, so colour darkens while
                // transparency stays.
                return ImageMath.blendColors(strength * (dx * dx + dy * dy) / max, c, c & 0xFF000000);
            }
        });
    }

    /** Convolves with a kw x kh kernel centred on each pixel; edge pixels are repeated outwards. */
    private static Bitmap convolve(Bitmap src, int kw, int kh, float... k) {
        int w = src.getWidth(), h = src.getHeight();
        // Samples come from in and results go to out, so every output pixel sees only unfiltered
        // neighbours.
        int[] in = ImageMath.toPixelArray(src), out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float r = 0, g = 0, b = 0;
                for (int j = 0; j < kh; j++) {
                    for (int i = 0; i < kw; i++) {
                        // Subtracting kw / 2 and kh / 2 centres the kernel, so for 3x3 the offsets
                        // run -1..1; clamp keeps samples inside the image.
                        int c = in[ImageMath.clamp(x + i - kw / 2, 0, w - 1)
                                + ImageMath.clamp(y + j - kh / 2, 0, h - 1) * w];
                        // The kernel is row-major; for a 1-wide vertical kernel only j varies.
                        float f = k[i + j * kw];
                        r += f * Color.red(c);
                        g += f * Color.green(c);
                        b += f * Color.blue(c);
                    }
                }
                // Sums are not normalised, so a kernel that keeps brightness must sum to 1
                // (sharpen 5 - 4, box n * 1/n). Alpha comes from the centre pixel.
                out[x + y * w] = argb(in[x + y * w], r, g, b);
            }
        }
        return create(out, w, h);
    }

    // ---- basic filters ----

    public static Bitmap sepia(Bitmap src) {
        return matrix(src, .393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0);
    }

    /** amount in percent: -100 grey, 0 unchanged, 100 twice the saturation. */
    public static Bitmap saturate(Bitmap src, int amount) {
        // Each row sums to 1 for any s, so greys stay grey. Amount -100 gives s = 0, and every
        // channel becomes .213r + .715g + .072b.
        float s = 1 + amount / 100f, lr = .213f * (1 - s), lg = .715f * (1 - s), lb = .072f * (1 - s);
        return matrix(src, lr + s, lg, lb, 0, lr, lg + s, lb, 0, lr, lg, lb + s, 0);
    }

    /** amount in percent: each channel is scaled by 1 + amount / 100 around mid-grey 128. */
    public static Bitmap contrast(Bitmap src, int amount) {
        // The offset keeps 128 fixed: amount 30 gives c = 1.3 and offset -38.4, so 200 becomes
        // 221.6, rounded to 222, while 128 stays 128.
        float c = 1 + amount / 100f, offset = 128 * (1 - c);
        return mix(src, c, c, c, offset, offset, offset);
    }

    public static Bitmap sharpen(Bitmap src) {
        // The centre weight 5 minus the four neighbours sums to 1, so flat areas are unchanged and
        // edges are exaggerated.
        return convolve(src, 3, 3, 0, -1, 0, -1, 5, -1, 0, -1, 0);
    }

    /** Box blur of the given radius in pixels (a (2 * radius + 1) square, done in two passes). */
    public static Bitmap blur(Bitmap src, int radius) {
        // Radius 2 gives 5 taps of 0.2 each.
        float[] box = new float[2 * radius + 1];
        Arrays.fill(box, 1f / box.length);
        // A horizontal pass and then a vertical pass over its result equal the full square box, at
        // 2 * (2r + 1) taps per pixel instead of (2r + 1)².
        return convolve(convolve(src, box.length, 1, box), 1, box.length, box);
    }

    /** amount is the gamma times 10: out = 255 * (v / 255) ^ (10 / amount), so 15 lightens midtones. */
    public static Bitmap gamma(Bitmap src, int amount) {
        // Amount 8 gives exponent 1.25, which darkens midtones; amounts above 10 lighten them.
        int[] lut = gammaLut(10.0 / amount);
        return curves(src, lut, lut, lut);
    }

    /** Leaves levels (at least 2) evenly spaced values per channel, 0 and 255 included. */
    public static Bitmap posterize(Bitmap src, int levels) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // The inner round picks the nearest step index, and the outer round scales it back:
            // with 3 levels, 100 gives index round(0.784) = 1, then 127.5, rounded to 128.
            lut[v] = Math.round(Math.round(v * (levels - 1) / 255f) * 255f / (levels - 1));
        }
        return curves(src, lut, lut, lut);
    }

    public static Bitmap invert(Bitmap src) {
        return mix(src, -1, -1, -1, 255, 255, 255);
    }

    /** Makes the image amount percent more transparent: alpha * (100 - amount) / 100; colours kept. */
    public static Bitmap alpha(Bitmap src, final int amount) {
        return map(src, new PixelOp() {
            @Override
            public int apply(int c, int x, int y) {
                // Integer arithmetic truncates: alpha 255 with amount 30 gives 255 * 70 / 100 =
                // 178.
                return (c & 0xFFFFFF) | (Color.alpha(c) * (100 - amount) / 100) << 24;
            }
        });
    }

    /** Adds amount to every channel. */
    public static Bitmap brighten(Bitmap src, int amount) {
        return tint(src, amount, amount, amount);
    }

    public static Bitmap boostRed(Bitmap src) {
        return mix(src, 1.4f, 1, 1, 0, 0, 0);
    }

    /** Auto levels: stretches each channel's darkest..brightest value onto 0..255. */
    public static Bitmap adjust(Bitmap src) {
        // lo starts at the top and hi at the bottom, so the first pixel sets both; the full pass
        // finishes before any table is built.
        int[] lo = {255, 255, 255}, hi = {0, 0, 0};
        for (int c : ImageMath.toPixelArray(src)) {
            for (int i = 0; i < 3; i++) {
                // i = 0, 1, 2 shifts by 16, 8, 0, picking red, green and blue.
                int v = (c >> (16 - 8 * i)) & 0xFF;
                lo[i] = Math.min(lo[i], v);
                hi[i] = Math.max(hi[i], v);
            }
        }
        return curves(src, stretchLut(lo[0], hi[0]), stretchLut(lo[1], hi[1]), stretchLut(lo[2], hi[2]));
    }

    /** Adds the offsets to the red, green and blue channels. */
    public static Bitmap tint(Bitmap src, int r, int g, int b) {
        return mix(src, 1, 1, 1, r, g, b);
    }

    /** amount in tenths of a stop: every channel is multiplied by 2 ^ (amount / 10). */
    public static Bitmap expose(Bitmap src, int amount) {
        // Amount 5 gives 2^0.5 ≈ 1.414, half a stop brighter; negative amounts darken.
        float f = (float) Math.pow(2, amount / 10.0);
        return mix(src, f, f, f, 0, 0, 0);
    }

    public static Bitmap gray(Bitmap src) {
        // s = 0 makes all three matrix rows equal, so r = g = b = weighted luminance.
        return saturate(src, -100);
    }

    // ---- named looks ----

    public static Bitmap lomo(Bitmap src) {
        // Runs inside out: saturate first, then contrast on its result, then the vignette.
        return vignette(contrast(saturate(src, 30), 30), 0.7f);
    }

    public static Bitmap earlyBird(Bitmap src) {
        return vignette(tint(contrast(saturate(src, -30), -10), 30, 15, -10), 0.4f);
    }

    public static Bitmap earlyBird2(Bitmap src) {
        return tint(gamma(saturate(src, -20), 12), 25, 10, -20);
    }

    public static Bitmap anna1(Bitmap src) {
        return tint(contrast(src, 15), 10, 0, 20);
    }

    public static Bitmap anna2(Bitmap src) {
        return tint(gamma(src, 13), -10, 10, 25);
    }

    public static Bitmap sepia2(Bitmap src) {
        return brighten(contrast(sepia(src), -20), 10);
    }

    public static Bitmap blueGreen(Bitmap src) {
        return mix(src, 0.7f, 1.1f, 1.2f, 0, 10, 20);
    }

    public static Bitmap pop1(Bitmap src) {
        return saturate(contrast(src, 25), 60);
    }

    public static Bitmap pop2(Bitmap src) {
        return sharpen(saturate(src, 80));
    }

    public static Bitmap redScale(Bitmap src) {
        return duotone(src, 0xFF100000, 0xFFFF6030);
    }

    public static Bitmap toaster(Bitmap src) {
        return vignette(tint(contrast(src, 20), 30, 0, -30), 0.5f);
    }

    public static Bitmap dxEffect1(Bitmap src) {
        return duotone(src, 0xFF002040, 0xFFFFE0A0);
    }

    public static Bitmap dxEffect2(Bitmap src) {
        return vignette(gray(src), 0.6f);
    }

    public static Bitmap dxEffect3(Bitmap src) {
        return posterize(saturate(src, 40), 5);
    }

    public static Bitmap dxEffect4(Bitmap src) {
        return tint(gray(src), 20, 0, 40);
    }

    public static Bitmap dxEffect5(Bitmap src) {
        return contrast(gray(src), 50);
    }

    public static Bitmap dxEffect6(Bitmap src) {
        return invert(gray(src));
    }

    public static Bitmap dxEffect7(Bitmap src) {
        return brighten(blur(src, 2), 20);
    }

    public static Bitmap dxEffect8(Bitmap src) {
        // The rows pick blue, green and red in turn, so red and blue swap and green is kept.
        return matrix(src, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0);
    }

    public static Bitmap dxEffect9(Bitmap src) {
        // New red is old green, new green is old blue, and new blue is old red.
        return matrix(src, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0);
    }

    public static Bitmap dxEffect10(Bitmap src) {
        return gamma(contrast(src, 30), 8);
    }

    public static Bitmap dxEffect11(Bitmap src) {
        return vignette(sepia(src), 0.6f);
    }

    public static Bitmap dxEffect12(Bitmap src) {
        return duotone(src, 0xFF301050, 0xFFFFC0E0);
    }

    public static Bitmap dxEffect13(Bitmap src) {
        return duotone(src, 0xFF003020, 0xFFC0FFB0);
    }

    public static Bitmap dxEffect14(Bitmap src) {
        return tint(saturate(src, -50), -20, 10, 30);
    }

    public static Bitmap dxEffect15(Bitmap src) {
        return tint(saturate(src, 30), 30, 10, -30);
    }

    public static Bitmap dxEffect16(Bitmap src) {
        return posterize(gray(src), 4);
    }

    public static Bitmap dxEffect17(Bitmap src) {
        return sharpen(contrast(src, 30));
    }

    public static Bitmap dxEffect18(Bitmap src) {
        // Exponents below 1 lift a channel and exponents above 1 sink it: red is lifted and blue
        // lowered, giving a warm cast.
        return curves(src, gammaLut(0.8), gammaLut(1.1), gammaLut(1.4));
    }

    public static Bitmap dxEffect19(Bitmap src) {
        // The opposite of dxEffect18: red is sunk and blue lifted, giving a cool cast.
        return curves(src, gammaLut(1.3), gammaLut(0.9), gammaLut(0.7));
    }

    public static Bitmap dxEffect20(Bitmap src) {
        return saturate(expose(src, 5), -30);
    }

    public static Bitmap dxEffect21(Bitmap src) {
        return contrast(saturate(src, -60), 40);
    }

    public static Bitmap dxEffect22(Bitmap src) {
        return vignette(mix(src, 1.2f, 1, 0.8f, 0, 0, 0), 0.3f);
    }

    public static Bitmap dxEffect23(Bitmap src) {
        return mix(src, 0.8f, 1, 1.25f, 0, 0, 0);
    }

    public static Bitmap dxEffect24(Bitmap src) {
        return invert(sepia(src));
    }

    public static Bitmap dxEffect25(Bitmap src) {
        return posterize(src, 3);
    }

    public static Bitmap dxEffect26(Bitmap src) {
        return vignette(src, 0.9f);
    }

    public static Bitmap dxEffect27(Bitmap src) {
        return duotone(src, 0xFF000000, 0xFFFFD700);
    }

    public static Bitmap dxEffect28(Bitmap src) {
        return duotone(src, 0xFF101040, 0xFF80FFFF);
    }

    public static Bitmap dxEffect29(Bitmap src) {
        return brighten(contrast(src, -40), 30);
    }

    public static Bitmap dxEffect30(Bitmap src) {
        return gamma(saturate(src, -30), 7);
    }

    public static Bitmap dxEffect31(Bitmap src) {
        return tint(contrast(src, 20), 0, 30, 0);
    }

    public static Bitmap dxEffect32(Bitmap src) {
        // Radius 1 is a 3-tap box in each direction.
        return blur(gray(src), 1);
    }

    public static Bitmap dxEffect33(Bitmap src) {
        return sharpen(gray(src));
    }

    public static Bitmap dxEffect34(Bitmap src) {
        // Each row sums to 1 (1.2 - .1 - .1, -.1 + 1.1 + 0, -.1 - .1 + 1.2), so greys keep their
        // level while colour differences grow.
        return matrix(src, 1.2f, -.1f, -.1f, 0, -.1f, 1.1f, 0, 0, -.1f, -.1f, 1.2f, 0);
    }

    public static Bitmap dxEffect35(Bitmap src) {
        return sepia(contrast(src, 40));
    }

    public static Bitmap dxEffect36(Bitmap src) {
        return tint(posterize(src, 6), 10, 0, 20);
    }

    public static Bitmap dxEffect37(Bitmap src) {
        return saturate(src, 100);
    }

    public static Bitmap dxEffect38(Bitmap src) {
        return vignette(duotone(src, 0xFF200010, 0xFFFFB070), 0.5f);
    }

    public static Bitmap dxEffect39(Bitmap src) {
        // Only red is inverted (255 - r); green and blue pass through.
        return matrix(src, -1, 0, 0, 255, 0, 1, 0, 0, 0, 0, 1, 0);
    }
}
