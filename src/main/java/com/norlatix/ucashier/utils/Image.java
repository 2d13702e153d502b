package com.norlatix.ucashier.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * Loads a cashier icon from a URL into an ImageView through Glide:
 * Image.with(context).load(url).placeholder(res).into(view).
 */
public final class Image {
    private final Context context;

    private Image(Context context) {
        this.context = context;
    }

    /**
     * A new Image per call; nothing is shared between loads.
     */
    public static Image with(Context context) {
        return new Image(context);
    }

    public Request load(String url) {
        // Glide.with ties the load to the lifecycle of the context given.
        return new Request(Glide.with(context).load(url));
    }

    public static final class Request {
        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public Request placeholder(int resId) {
            // Each option's returned builder is kept, so chained options stay in the request.
            builder = builder.placeholder(resId);
            return this;
        }

        public Request placeholder(Drawable drawable) {
            builder = builder.placeholder(drawable);
            return this;
        }

        public Request fallback(int resId) {
            builder = builder.fallback(resId);
            return this;
        }

        public Request error(int resId) {
            builder = builder.error(resId);
            return this;
        }

        public void into(ImageView view) {
            // Nothing loads until into is called.
            builder.into(view);
        }
    }
}
