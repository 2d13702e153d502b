/* Stand-in for the Megvii ID-card quality SDK's (obfuscated) quality assessment, which is not
 * served. There is no card detector here: it judges the card area of an NV21 preview frame by its
 * light and its sharpness (the luma's mean and its mean Laplacian) only, and crops that area as a
 * JPEG when both are fit. Not the real SDK. */
package d.c.b;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import d.c.b.d.a.a_2;

import java.io.ByteArrayOutputStream;

public class a {
    /** The quality of the card area of one frame. */
    public a_2 a(byte[] nv21, int width, int height, Rect area) {
        long light = 0;
        long edges = 0;
        int count = 0;
        for (int y = Math.max(area.top, 1); y < Math.min(area.bottom, height - 1); y += 2) {
            for (int x = Math.max(area.left, 1); x < Math.min(area.right, width - 1); x += 2) {
                int i = y * width + x;
                int p = nv21[i] & 0xff;
                light += p;
                edges += Math.abs(4 * p - (nv21[i - 1] & 0xff) - (nv21[i + 1] & 0xff)
                        - (nv21[i - width] & 0xff) - (nv21[i + width] & 0xff));
                count++;
            }
        }
        a_2 result = new a_2();
        if (count == 0) {
            result.b = "NO_CARD_AREA";
        } else if (light / count < 60) {
            result.b = "TOO_DARK";
        } else if (light / count > 220) {
            result.b = "TOO_BRIGHT";
        } else if (edges / count < 8) {
            result.b = "BLURRY";
        } else {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(area, 90, out);
            result.a = true;
            result.c = out.toByteArray();
        }
        return result;
    }
}
