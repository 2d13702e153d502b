/*
 * Shows one line of marquee text with a close button, from an inflated layout. Every constructor
 * reaches the three-argument one, which inflates the layout and wires the close button to hide the
 * whole view. setText changes the text only for a non-empty value, so null or empty input leaves
 * the previous text showing.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.R;

/**
 * 跑马灯
 */
public class MarqueeView extends LinearLayout {
    private TextView marqueeText;

    public MarqueeView(Context context) {
        this(context, null);
    }

    private void initView() {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.ucashier_marquee, MarqueeView.this, true);
        marqueeText = root.findViewById(R.id.marquee_text);
        // 关闭
        root.findViewById(R.id.marquee_close).setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View view) {
                // GONE also frees the view's space; nothing in this class shows it again, so the
                // caller must make it visible to reuse it.
                MarqueeView.this.setVisibility(GONE);
            }
        });
    }

    public void setText(String text) {
        if (!TextUtils.isEmpty(text) && marqueeText != null) {
            marqueeText.setText(text);
        }
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
