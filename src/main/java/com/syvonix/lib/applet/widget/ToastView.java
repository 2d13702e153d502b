package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading toast of an applet page: a box with a spinner and the title of its params
 * ({"title": ...}) in the page's middle; with a mask, the page under it takes no touches.
 */
public class ToastView extends FrameLayout {

    private final TextView titleView;

    public ToastView(Context context) {
        super(context);
        // Starts hidden; only show() makes it visible.
        setVisibility(GONE);
        // 16dp in pixels, e.g. 32 px at density 2.0; the corner radius is half of it, 16 px there.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(padding / 2f);
        box.setBackground(background);
        box.addView(new ProgressBar(context));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        box.addView(titleView);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show(boolean showMask, String params) {
        String title = "";
        if (params != null) {
            try {
                // optString gives "" when there is no "title"; params that are not JSON also give
                // an empty title.
                title = new JSONObject(params).optString("title");
            } catch (JSONException e) {
                title = "";
            }
        }
        titleView.setText(title);
        // With an empty title the box holds only the spinner.
        titleView.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
        // A clickable frame takes the touches it gets, which is the mask; without it touches go
        // through to the page.
        setClickable(showMask);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Hides the toast for good: the page is going away. */
    public void dismiss() {
        hide();
    }
}
