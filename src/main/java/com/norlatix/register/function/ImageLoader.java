/*
 * Forms a fluent image-loading builder whose only abstract method is with(Context). Every other
 * option and both load methods throw IllegalStateException unless a subclass overrides them. A
 * concrete loader therefore supports exactly the features it overrides. Callers set a source and
 * display options, then end the chain with load(ImageView) or load(Callback).
 */
package com.norlatix.register.function;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract ImageLoader with(Context context);

    /**
     * Throwing instead of ignoring makes an unsupported option fail at the call site, not silently
     * produce a different image.
     */
    public ImageLoader imageUrl(String url) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader imageResId(int resId) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader radius(int radius) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader override(int width, int height) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader placeHolder(int resId) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader placeHolder(Drawable drawable) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader error(int resId) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader error(Drawable drawable) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader blur(float sampling) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader animate(int res) {
        throw new IllegalStateException("not support");
    }

    public ImageLoader fitCenter() {
        throw new IllegalStateException("not support");
    }

    public ImageLoader centerCrop() {
        throw new IllegalStateException("not support");
    }

    public ImageLoader centerInside() {
        throw new IllegalStateException("not support");
    }

    public ImageLoader circle() {
        throw new IllegalStateException("not support");
    }

    public void load(ImageView view) {
        throw new IllegalStateException("not support");
    }

    public void load(Callback callback) {
        throw new IllegalStateException("not support");
    }

    /**
     * Receives the outcome of load(Callback): onStart, a Drawable on success, or a message on
     * failure.
     */
    public interface Callback {
        void onSuccess(Drawable icon);

        void onFailed(String msg);

        void onStart();
    }
}
