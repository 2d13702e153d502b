package com.jalvirex.fxc.tchatliveness.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows an animated hint: the liveness action (blink, open mouth, nod, shake), the recording
 * screen's speaking agent, the account-opening page's loading picture.
 */
public class GifView extends ImageView {
    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the GIF (or any drawable) resource and runs it when it is animated. */
    public void setMovieResource(int resId) {
        Drawable drawable = null;
        // ImageDecoder exists from API 28 on and decodes a GIF into an animated drawable.
        // Otherwise setImageResource below is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId));
            } catch (Exception e) {
                drawable = null;
            }
        }
        if (drawable != null) {
            setImageDrawable(drawable);
        } else {
            setImageResource(resId);
            drawable = getDrawable();
        }
        // Animated drawables do not run on their own; start() begins playback.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
