/*
 * Turns a bitmap into a round drawable by scaling it to the requested size and painting it through
 * a clamped BitmapShader inside an oval shape.
 */
package com.xiaomi.jr.account;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

class CircleBitmapUtils {

    public static Drawable createCircleDrawable(Bitmap bitmap, int size) {
        OvalShape ovalShape = new OvalShape();
        // The oval is first sized to the unscaled bitmap. ShapeDrawable resizes its shape to its
        // bounds when they change, so the setBounds call below decides the final oval.
        ovalShape.resize(bitmap.getWidth(), bitmap.getHeight());
        bitmap = scaleBitmap(bitmap, size);
        ShapeDrawable drawable = new ShapeDrawable(ovalShape);
        drawable.getPaint().setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.setIntrinsicWidth(bitmap.getWidth());
        drawable.setIntrinsicHeight(bitmap.getHeight());
        return drawable;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // Only the width is compared. A 100x60 bitmap with size 100 comes back unscaled and
        // non-square, while an 80x60 bitmap becomes 100x100 with filtering.
        if (bitmap.getWidth() != size) {
            return Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        return bitmap;
    }

}
