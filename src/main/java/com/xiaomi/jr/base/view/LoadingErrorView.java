package com.xiaomi.jr.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown when a page could not be loaded: a message and a retry button.
 */
public class LoadingErrorView extends LinearLayout {
    private final TextView message;
    private final Button retry;

    public LoadingErrorView(Context context) {
        this(context, null);
    }

    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        message = new TextView(context);
        // The message is fixed to this platform string; there is no setter.
        message.setText(android.R.string.httpErrorBadUrl);
        addView(message);
        retry = new Button(context);
        // The retry button stays hidden until setRetryButton gives it text and a listener.
        retry.setVisibility(GONE);
        addView(retry);
        // The whole view starts hidden; callers make it visible.
        setVisibility(GONE);
    }

    public void setRetryButton(int textRes, View.OnClickListener listener) {
        retry.setText(textRes);
        retry.setOnClickListener(listener);
        retry.setVisibility(VISIBLE);
    }

    /**
     * Hides the view and its retry button.
     */
    public void reset() {
        // Clears the listener so a reused view can't retry with an old one; setRetryButton must
        // run again to show the button.
        retry.setOnClickListener(null);
        retry.setVisibility(GONE);
        setVisibility(GONE);
    }
}
