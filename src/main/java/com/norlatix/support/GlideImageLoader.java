/*
 * Adapts Glide to the ImageLoader builder interface. A caller supplies a context with with, then a
 * source with imageResId or imageUrl, then chains option calls, and finally calls one of the load
 * methods. The source call creates mRequestBuilder with a short cross-fade, and option calls
 * accumulate in mOptions. Load applies those options and sends the image either into an ImageView
 * or to a callback. animate and both load methods use mRequestBuilder, and the source calls use
 * mContext, so that order of calls is required.
 */
package com.norlatix.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.request.transition.Transition;
import com.norlatix.register.function.ImageLoader;

import java.lang.ref.WeakReference;

public class GlideImageLoader extends ImageLoader {

    /**
     * The cross-fade lasts 100 ms, and with cross-fading enabled the previous drawable fades out
     * while the new one fades in.
     */
    public static final DrawableCrossFadeFactory CROSS_FADE_FACTORY =
            new DrawableCrossFadeFactory.Builder(100).setCrossFadeEnabled(true).build();

    public Context mContext;
    /**
     * Options are kept on this instance rather than on the request, so option calls may come
     * before or after the source call; they reach Glide only when load applies them. RESOURCE
     * caches the decoded, transformed result on disk instead of the original data.
     */
    public final RequestOptions mOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    public RequestBuilder<Drawable> mRequestBuilder;

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader animate(int animationId) {
        // Replaces the cross-fade set by imageResId or imageUrl; the returned builder is not kept
        // because Glide's RequestBuilder changes itself in place.
        mRequestBuilder.transition(new DrawableTransitionOptions().transition(animationId));
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader centerCrop() {
        mOptions.centerCrop();
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader centerInside() {
        mOptions.centerInside();
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader error(Drawable drawable) {
        // A null drawable is ignored and keeps any earlier error setting.
        if (drawable != null) {
            mOptions.error(drawable);
        }
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader error(@DrawableRes int resId) {
        mOptions.error(resId);
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader fitCenter() {
        mOptions.fitCenter();
        return this;
    }

    @Override
    public ImageLoader imageResId(@DrawableRes int res) {
        mRequestBuilder = Glide.with(mContext).load(res).transition(DrawableTransitionOptions.with(CROSS_FADE_FACTORY));
        return this;
    }

    @Override
    public ImageLoader imageUrl(String url) {
        mRequestBuilder = Glide.with(mContext).load(url).transition(DrawableTransitionOptions.with(CROSS_FADE_FACTORY));
        return this;
    }

    @Override
    public void load(final ImageLoader.Callback callback) {
        // The callback is held weakly so a pending request does not keep it alive; once it is
        // collected, later events are dropped.
        final WeakReference<ImageLoader.Callback> callbackRef = new WeakReference<>(callback);
        mRequestBuilder.apply(mOptions).into(new CustomTarget<Drawable>() {

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // After Glide clears the load, the reference is dropped so no further events reach
                // the callback.
                callbackRef.clear();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                final ImageLoader.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailed(null);
                }
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                final ImageLoader.Callback callback = callbackRef.get();
                if (callback != null) {
                    // For a plain drawable, getCurrent is the resource itself; for a state-based
                    // container it is the drawable currently shown.
                    callback.onSuccess(resource.getCurrent());
                }
            }

            @Override
            public void onStart() {
                final ImageLoader.Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    @Override
    public void load(ImageView imageView) {
        mRequestBuilder.apply(mOptions).dontAnimate().into(imageView);
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader override(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Both sides must be positive; for example, override(0, 200) is ignored.
        if (width > 0 && height > 0) {
            mOptions.override(width, height);
        }
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader placeHolder(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            mOptions.placeholder(placeHolderDrawable);
        }
        return this;
    }

    @Override
    @SuppressLint("CheckResult")
    public ImageLoader placeHolder(@DrawableRes int resId) {
        mOptions.placeholder(resId);
        return this;
    }

    @Override
    public ImageLoader with(Context context) {
        // Keeping the application context ties requests to the application lifecycle, and the
        // loader holds no activity reference.
        mContext = context.getApplicationContext();
        return this;
    }
}
