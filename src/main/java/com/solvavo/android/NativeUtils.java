/*
 * Each filter copies the source bitmap into an ARGB int array, builds a new array and wraps it in
 * a fresh ARGB_8888 bitmap through toBitmap, so the source is never written. median, minimum and
 * maximum all go through window and differ only in the mode that pick applies. colorMatrix unpacks
 * every pixel, applies the four rows and packs the result again. urlDecode is a separate helper
 * that returns its input unchanged when decoding fails.
 */
package com.solvavo.android;

import android.graphics.Bitmap;

/**
 * The Java bitmap filters of the image filter API. The window filters work on each channel
 * (A, R, G, B) over the (2 * radius + 1) square around a pixel, with the edge pixels repeated
 * outside the image. The colour matrix gives each output
 * channel as its row times (R, G, B, A) plus its bias, on 0..255 values, clamped.
 */
public final class NativeUtils {

    /**
     * The mode codes pass from the public filters through window to pick.
     */
    private static final int MEDIAN = 0;
    private static final int MINIMUM = 1;
    private static final int MAXIMUM = 2;

    private NativeUtils() {
    }

    public static Bitmap median(Bitmap source, int radius) {
        return window(source, radius, MEDIAN);
    }

    public static Bitmap minimum(Bitmap source, int radius) {
        return window(source, radius, MINIMUM);
    }

    public static Bitmap maximum(Bitmap source, int radius) {
        return window(source, radius, MAXIMUM);
    }

    public static Bitmap colorMatrix(Bitmap source, float[] r, float[] g, float[] b, float[] a, float[] bias) {
        int width = source.getWidth();
        int height = source.getHeight();
        // One int per pixel in row-major order with a stride of width; getPixels fills it as ARGB.
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        float[][] rows = { r, g, b, a };
        float[] in = new float[4];
        int[] out = new int[4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Inputs are unpacked in R, G, B, A order to match the row columns; for example
            // 0x80FF4000 gives R 255, G 64, B 0, A 128.
            in[0] = (p >> 16) & 0xff;
            in[1] = (p >> 8) & 0xff;
            in[2] = p & 0xff;
            in[3] = (p >>> 24) & 0xff;
            for (int c = 0; c < 4; c++) {
                float v = rows[c][0] * in[0] + rows[c][1] * in[1] + rows[c][2] * in[2]
                        + rows[c][3] * in[3] + bias[c];
                // Rounding comes before clamping, so 300.4 gives 255 and -3.2 gives 0.
                out[c] = clamp(Math.round(v));
            }
            // out follows the order of rows (R, G, B, A) and is packed back as ARGB.
            pixels[i] = (out[3] << 24) | (out[0] << 16) | (out[1] << 8) | out[2];
        }
        return toBitmap(pixels, width, height);
    }

    private static Bitmap window(Bitmap source, int radius, int mode) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] result = new int[pixels.length];
        // Radius 1 gives 9 samples and radius 2 gives 25; radius 0 gives 1 sample, which leaves
        // the image unchanged.
        int size = (2 * radius + 1) * (2 * radius + 1);
        // One buffer is reused for every pixel and channel; each pass refills it completely, so
        // the in-place sort inside pick does no harm.
        int[] values = new int[size];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = 0;
                // Shifts 0, 8, 16 and 24 select the B, G, R and A bytes; each channel is filtered
                // on its own and OR-ed into color.
                for (int shift = 0; shift < 32; shift += 8) {
                    int n = 0;
                    for (int dy = -radius; dy <= radius; dy++) {
                        int yy = Math.min(height - 1, Math.max(0, y + dy));
                        for (int dx = -radius; dx <= radius; dx++) {
                            int xx = Math.min(width - 1, Math.max(0, x + dx));
                            values[n++] = (pixels[yy * width + xx] >>> shift) & 0xff;
                        }
                    }
                    // pick returns a value in 0..255, which is moved back to the channel's bit
                    // position.
                    color |= pick(values, mode) << shift;
                }
                result[y * width + x] = color;
            }
        }
        return toBitmap(result, width, height);
    }

    private static int pick(int[] values, int mode) {
        if (mode == MEDIAN) {
            java.util.Arrays.sort(values);
            // The sample count is always odd, so the middle index is exact: with 9 samples it is
            // index 4.
            return values[values.length / 2];
        }
        int v = values[0];
        for (int i = 1; i < values.length; i++) {
            // In this branch any mode other than MINIMUM takes the maximum.
            v = (mode == MINIMUM) ? Math.min(v, values[i]) : Math.max(v, values[i]);
        }
        return v;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static Bitmap toBitmap(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Decode mode 1 of the line-by-line request: a URL-encoded line is delivered decoded. */
    public static String urlDecode(String line) {
        try {
            // URLDecoder turns '+' into a space and %XX escapes into UTF-8 bytes; a malformed
            // escape throws, and the line is then returned undecoded.
            return java.net.URLDecoder.decode(line, "UTF-8");
        } catch (Exception e) {
            return line;
        }
    }
}
