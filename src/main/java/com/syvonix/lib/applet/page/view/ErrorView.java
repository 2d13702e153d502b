package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.R;

/** What a page shows when it could not be loaded: the error and a button to try again. */
public class ErrorView extends LinearLayout {

    public interface Callback {
        void onRetry();
    }

    private final TextView titleView;
    private Callback callback;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.DKGRAY);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Button retry = new Button(context);
        retry.setText(R.string.fin_applet_retry);
        retry.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRetry();
            }
        });
        addView(retry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
