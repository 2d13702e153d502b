package com.syvonix.lib.applet.page.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.R;

/** A pull-down refresh header that says in words what the pull does. */
public class TextHeader extends FrameLayout implements PageHeader {

    private final TextView textView;

    public TextHeader(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.DKGRAY);
        textView.setText(R.string.fin_applet_pull_to_refresh);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onPull(float fraction) {
        // At a fraction of 1 or more, letting go starts a refresh, so the text switches to the
        // release prompt.
        textView.setText(fraction >= 1f ? R.string.fin_applet_release_to_refresh : R.string.fin_applet_pull_to_refresh);
    }

    @Override
    public void onRefreshing() {
        textView.setText(R.string.fin_applet_refreshing);
    }

    @Override
    public void onReset() {
        // Back to the first prompt, ready for the next pull.
        textView.setText(R.string.fin_applet_pull_to_refresh);
    }
}
