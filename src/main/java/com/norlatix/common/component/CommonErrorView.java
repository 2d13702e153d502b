/*
 * A LinearLayout that inflates its own children and switches between two states. The loading state
 * shows an animated GIF and text, and the error state shows a prompt and an optional retry button.
 * The constructor resolves the showRetry flag and GIF asset name from styled attributes before
 * initView runs, so an overriding initView receives the resolved name. showLoading and hideLoading
 * simply call startProgress and stopProgress.
 */
package com.norlatix.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.R;
import com.norlatix.common.data.GifImageLoader;

public class CommonErrorView extends LinearLayout {
    private static final String TAG = "CommonErrorView";
    private TextView summaryView;
    private ImageView progressView;
    private Button retryButton;
    /**
     * Text shown while loading; when it is null or empty, each startProgress call falls back to
     * the norlatix_loading string resource.
     */
    private String loadingString;

    /**
     * Defaults to true from the attributes; when false, showError hides the retry button even if a
     * listener is given.
     */
    private boolean showRetry;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Norlatix_CommonErrorView, defStyleAttr, 0);
        showRetry = array.getBoolean(R.styleable.Norlatix_CommonErrorView_showRetry, true);
        String gifName = array.getString(R.styleable.Norlatix_CommonErrorView_gifProgressDrawable);
        // An unset or empty gifProgressDrawable attribute falls back to the bundled loading GIF.
        String gif = TextUtils.isEmpty(gifName) ? "norlatix_gif_loading.gif" : gifName;
        array.recycle();
        initView(context, gif);
    }

    protected  void initView(Context context, String gifName) {
        final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children here, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.norlatix_common_error_view, this);

        progressView = (ImageView) findViewById(R.id.progress);
        summaryView = (TextView) findViewById(R.id.summary);
        retryButton = (Button) findViewById(R.id.button_retry);

        // The GIF name is read as a path inside the app's assets folder, with a placeholder
        // drawable supplied to the loader.
        GifImageLoader
                .with(getContext())
                .load("file:///android_asset/" + gifName)
                .placeholder(R.drawable.norlatix_loading_first_frame)
                .into(progressView);
    }

    public void showLoading() {
        startProgress();
    }

    public void hideLoading() {
        stopProgress();
    }

    /**
     * Hides the GIF and clears the text, but leaves the retry button and this view's own
     * visibility unchanged.
     */
    public void stopProgress() {
        Log.d(TAG, "stop progress");
        progressView.setVisibility(GONE);
        summaryView.setText("");
    }

    /**
     * Takes effect on the next startProgress call; text that is already shown is not updated.
     */
    public void setLoadingString(String old) {
        loadingString = old;
    }

    public void setShowRetryButton(boolean showRetry) {
        this.showRetry = showRetry;
    }


    /**
     * common error view just show prompt
     */
    public void showMessage(String prompt) {
        showError(prompt, null);
    }

    public void showError(String prompt, OnClickListener onRetryClick) {
        // The retry button shows only when a listener is given and showRetry is set; otherwise it
        // is hidden.
        if (onRetryClick != null && showRetry) {
            retryButton.setVisibility(VISIBLE);
            retryButton.setOnClickListener(onRetryClick);
        } else {
            retryButton.setVisibility(GONE);
        }
        progressView.setVisibility(GONE);
        summaryView.setText(prompt);
        // Unlike startProgress, this also makes the whole view visible, so an error can appear
        // after the view was hidden.
        setVisibility(VISIBLE);
    }

    public void startProgress() {
        Log.d(TAG, "start progress");
        progressView.setVisibility(VISIBLE);
        summaryView.setText(TextUtils.isEmpty(loadingString) ? getResources()
                .getString(R.string.norlatix_loading) : loadingString);
        retryButton.setVisibility(GONE);
    }
}
