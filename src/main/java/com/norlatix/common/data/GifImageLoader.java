/*
 * Fluent wrapper around Glide for loading animated GIFs. with() starts a GIF request, load() and
 * placeholder() update the pending request and options, and into() merges the two and starts the
 * load. Decoded resources are cached on disk rather than the source data.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

public class GifImageLoader {
    private RequestOptions requestOptions;
    private RequestBuilder<GifDrawable> requestBuilder;

    private GifImageLoader(Context context) {
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestBuilder = Glide.with(context).asGif();
    }

    public static GifImageLoader with(Context context) {
        return new GifImageLoader(context);
    }

    public GifImageLoader load(String url) {
        requestBuilder = requestBuilder.load(url);
        return this;
    }

    public GifImageLoader placeholder(int resId) {
        requestOptions = requestOptions.placeholder(resId);
        return this;
    }

    public static void clearImage(Context context, ImageView imageView) {
        // Uses the application context so clearing is not tied to an activity's lifecycle.
        Glide.with(context.getApplicationContext()).clear(imageView);
    }

    public void into(ImageView iv) {
        requestBuilder.apply(requestOptions).into(iv);
    }
}
