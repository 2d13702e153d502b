package imaging.util;

import android.graphics.Bitmap;

/**
 * Bitmap scaling and blurring for the card-scan preview mask.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap scale(Bitmap source, int width, int height) {
        // A null source or a non-positive size returns the source itself, not a copy.
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** A box blur of the given radius, run horizontally then vertically, into a new bitmap. */
    public static Bitmap blur(Bitmap source, int radius) {
        // A radius below 1 returns the source itself unblurred.
        if (source == null || radius < 1) {
            return source;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass runs along rows (step 1, next row at w) into tmp. The second runs along
        // columns (step w, next column at 1) back into pixels.
        boxPass(pixels, tmp, w, h, radius, 1, w);
        boxPass(tmp, pixels, h, w, radius, w, 1);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each line of {@code length} pixels over a window of 2 * radius + 1; step moves along
     * a line, lineStep moves to the next of the {@code lines} lines.
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int radius, int step,
            int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and averaged over the pixels it actually
                // holds: radius 2 at i = 0 averages 3 pixels, not 5.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255. The other channels are masked
                    // instead.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                // Integer division truncates each channel average toward zero.
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
