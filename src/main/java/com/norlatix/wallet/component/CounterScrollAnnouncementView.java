/*
 * Single-line announcement that inflates its own layout and scrolls its text: setScrollText sets
 * the text and selects the view, which is what lets a marquee-ellipsized TextView scroll without
 * holding focus.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.wallet.platform.R;

public class CounterScrollAnnouncementView extends LinearLayout {

    private TextView contentView;

    public CounterScrollAnnouncementView(Context context) {
        this(context, null);
    }

    public CounterScrollAnnouncementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CounterScrollAnnouncementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflated in the constructor, so the view also works when created from code.
        inflate(context, R.layout.norlatix_counter_scroll_announcement, this);
        contentView = findViewById(R.id.announcement_content);
    }

    public void setScrollText(String text) {
        contentView.setText(text);
        contentView.setSelected(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.announcement_content);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
