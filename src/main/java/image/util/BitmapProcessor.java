package image.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Shapes a default icon the way loaded trader icons are shown: a centred circle.
 */
public final class BitmapProcessor {
    private BitmapProcessor() {
    }

    /**
     * source must not be null. The result is a new square bitmap, not the source itself.
     */
    public static Bitmap process(Context context, Bitmap source) {
        return ImageUtils.toAvatarBitmap(context, source);
    }
}
