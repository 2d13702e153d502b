package com.norlatix.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The payment screens' image loader, on Glide: with(context).load(...) then the options, then
 * into a view or a callback.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    /** A wanted size of the image; mode 2 fits the image inside it, other modes crop it. */
    public static class ImageSize {
        final int width;
        final int height;
        final int mode;

        ImageSize(int width, int height, int mode) {
            this.width = width;
            this.height = height;
            this.mode = mode;
        }

        public static ImageSize create(int width, int height, int mode) {
            return new ImageSize(width, height, mode);
        }
    }

    /** The size options of a load. */
    public static class LoadOptions extends ImageSize {
        LoadOptions(int width, int height, int mode) {
            super(width, height, mode);
        }

        public static LoadOptions create(int width, int height, int mode) {
            return new LoadOptions(width, height, mode);
        }
    }

    /** The width-only options of a load; the height follows the image. */
    public static class Options extends ImageSize {
        Options(int width, int mode) {
            super(width, Target.SIZE_ORIGINAL, mode);
        }

        public static Options create(int width, int mode) {
            return new Options(width, mode);
        }
    }

    /** Told how a load goes; each step does nothing unless overridden. */
    public abstract static class LoadListener {
        public void onStart(Drawable placeholderDrawable) {
        }

        public void onSuccess(Drawable resource) {
        }

        public void onFailed(Drawable errorDrawable) {
        }

        /** @return true when the listener showed the failure itself */
        public boolean onLoadFailed(String error) {
            return false;
        }

        /** @return true when the listener showed the image itself */
        public boolean onLoadSuccess(Drawable resource) {
            return false;
        }
    }

    public interface LoadCallback {
        void onLoaded(Drawable drawable);
    }

    /** Crops the image to a circle. */
    public static class CircleTransform extends CircleCrop {
        public CircleTransform(Context context) {
        }
    }

    /** Rounds the corners of the image by the radius in pixels. */
    public static class RoundedCorners extends BitmapTransformation {
        private final int radius;

        public RoundedCorners(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return TransformationUtils.roundedCorners(pool, toTransform, radius);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(("ImageLoader.RoundedCorners" + radius).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RoundedCorners && ((RoundedCorners) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return 31 * radius + 7;
        }
    }

    /** Fits the image inside the view, as the context's screen allows. */
    public static class ContextTransform extends FitCenter {
        public ContextTransform(Context context) {
        }
    }

    public static class Request {
        private final Context context;
        private RequestBuilder<Drawable> builder;
        private Drawable placeholderDrawable;
        private int placeholderRes;
        private Drawable errorDrawable;
        private int errorRes;
        private LoadListener listener;
        private Transformation<Bitmap> transformation;
        private DiskCacheStrategy diskCacheStrategy;
        private boolean skipMemoryCache;
        private int width;
        private int height;
        private boolean fit;

        Request(Context context) {
            this.context = context;
        }

        public Request load(String url) {
            builder = Glide.with(context).load(url);
            return this;
        }

        /** @param fullSize whether to load the image at its own size rather than the view's */
        public Request load(String url, boolean fullSize) {
            load(url);
            if (fullSize) {
                width = Target.SIZE_ORIGINAL;
                height = Target.SIZE_ORIGINAL;
            }
            return this;
        }

        public Request load(String url, ImageSize size) {
            load(url);
            if (size != null) {
                width = size.width;
                height = size.height;
                fit = size.mode == 2;
            }
            return this;
        }

        public Request loadResource(int resId) {
            return load(resId);
        }

        public Request load(int resId) {
            builder = Glide.with(context).load(resId);
            return this;
        }

        public Request placeholder(Drawable drawable) {
            placeholderDrawable = drawable;
            return this;
        }

        public Request placeholder(int resId) {
            placeholderRes = resId;
            return this;
        }

        public Request error(Drawable drawable) {
            errorDrawable = drawable;
            return this;
        }

        public Request error(int resId) {
            errorRes = resId;
            return this;
        }

        public Request listener(LoadListener listener) {
            this.listener = listener;
            return this;
        }

        public Request transform(Transformation<Bitmap> transformation) {
            this.transformation = transformation;
            return this;
        }

        public Request diskCacheStrategy(DiskCacheStrategy strategy) {
            diskCacheStrategy = strategy;
            return this;
        }

        public Request skipMemoryCache(boolean skip) {
            skipMemoryCache = skip;
            return this;
        }

        public Request resize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        private RequestBuilder<Drawable> build() {
            RequestBuilder<Drawable> request = builder != null ? builder : Glide.with(context).load((String) null);
            if (placeholderDrawable != null) {
                request = request.placeholder(placeholderDrawable);
            } else if (placeholderRes != 0) {
                request = request.placeholder(placeholderRes);
            }
            if (errorDrawable != null) {
                request = request.error(errorDrawable);
            } else if (errorRes != 0) {
                request = request.error(errorRes);
            }
            if (transformation != null) {
                request = request.transform(transformation);
            } else if (fit) {
                request = request.fitCenter();
            }
            if (diskCacheStrategy != null) {
                request = request.diskCacheStrategy(diskCacheStrategy);
            }
            if (skipMemoryCache) {
                request = request.skipMemoryCache(true);
            }
            if (width != 0 && height != 0) {
                request = request.override(width, height);
            }
            if (listener != null) {
                final LoadListener l = listener;
                l.onStart(placeholderDrawable);
                request = request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        l.onFailed(errorDrawable);
                        return l.onLoadFailed(e == null ? null : e.getMessage());
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        l.onSuccess(resource);
                        return l.onLoadSuccess(resource);
                    }
                });
            }
            return request;
        }

        public void into(ImageView view) {
            build().into(view);
        }

        public void into(final LoadCallback callback) {
            build().into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    callback.onLoaded(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }
}
