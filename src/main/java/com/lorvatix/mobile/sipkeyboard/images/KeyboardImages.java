package com.lorvatix.mobile.sipkeyboard.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.lorvatix.mobile.sipkeyboard.KeyboardTheme;

/**
 * The keyboard's key icons and bubbles, drawable resources by name; the dark theme uses a
 * "_dark" variant where one exists. Bounds are the image's size in dp times the given scales
 * (layout units to pixels).
 */
public final class KeyboardImages {

    private KeyboardImages() {
    }

    /** Null for a null or unknown name. */
    public static Drawable getDrawable(Context context, String name, double scaleX, double scaleY,
                                       KeyboardTheme theme) {
        if (name == null) {
            return null;
        }
        int id = 0;
        if (theme == KeyboardTheme.DARK) {
            id = context.getResources().getIdentifier(name + "_dark", "drawable", context.getPackageName());
        }
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        if (id == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        int w = (int) Math.round(drawable.getIntrinsicWidth() / density * scaleX);
        int h = (int) Math.round(drawable.getIntrinsicHeight() / density * scaleY);
        drawable.setBounds(0, 0, Math.max(w, 1), Math.max(h, 1));
        return drawable;
    }
}
