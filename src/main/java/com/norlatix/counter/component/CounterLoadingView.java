/*
 * Inflates a loading layout into itself and has GifImageLoader play an animated GIF from the app
 * assets in that layout's image view, with a first-frame drawable as placeholder. Both
 * constructors end in the two-argument one, which does this work, so loading begins as soon as the
 * view is built.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.norlatix.common.data.GifImageLoader;
import com.norlatix.wallet.platform.R;

public class CounterLoadingView extends FrameLayout {

    private static final String GIF_ASSET_PATH = "norlatix_gif_loading.gif";
    private ImageView loadingImage;

    public CounterLoadingView(Context context) {
        this(context, null);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.norlatix_counter_loading, this);
        loadingImage = (ImageView) findViewById(R.id.loading_progress);
        GifImageLoader.with(getContext())
                .load("file:///android_asset/" + GIF_ASSET_PATH)
                .placeholder(R.drawable.norlatix_loading_first_frame)
                .into(loadingImage);
    }

    public CounterLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
}
