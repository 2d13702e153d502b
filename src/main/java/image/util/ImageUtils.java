package image.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for list avatars.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * The bitmap cropped to a circle of its shorter side, centred.
     */
    public static Bitmap toAvatarBitmap(Context context, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the centred square to the origin: a 100x60 source gives size 60 and an offset of
        // (-20, 0).
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The circle has radius size / 2 and is drawn at the centre. The corners stay transparent
        // because a new ARGB_8888 bitmap starts fully transparent.
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
