package com.xiaomi.jr.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The pull-to-refresh loading mark: it fills with the pull progress (0-100) and spins while
 * loading.
 */
public class LoadingAnimationView extends ProgressBar {
    private boolean autoPlay = true;

    public LoadingAnimationView(Context context) {
        this(context, null);
    }

    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleSmall);
        setMax(100);
        // autoPlay still holds its default true here, so a new view spins until it is given
        // progress.
        setIndeterminate(autoPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        setIndeterminate(autoPlay);
    }

    public void setLoadingProgress(float progress) {
        // Progress shows only in determinate mode, so any pull progress stops the spin.
        setIndeterminate(false);
        // Clamped to 0-100 and rounded: 42.6 shows 43, 130 shows 100.
        setProgress(Math.round(Math.max(0, Math.min(100, progress))));
    }

    public void startLoading() {
        setIndeterminate(true);
    }

    public void stopLoading() {
        // Spins again only with autoPlay on.
        setIndeterminate(autoPlay);
        setProgress(0);
    }
}
