/*
 * Button layout that swaps between a text label and a progress image: showProgress hides the text
 * and shows the progress view, showText does the reverse. The text size can come from the textSize
 * attribute, and setText changes the label.
 */
package com.norlatix.wallet.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.norlatix.wallet.platform.R;

/**
 * 左侧带有 Progress Drawable 的 Progress Button
 */
public class LeftDrawableProgressButton extends LinearLayout {

    private TextView textView;
    private ImageView progressView;
    /**
     * -1 means no textSize attribute was given, leaving the inflated layout's own size.
     */
    private float textSize = -1;

    public LeftDrawableProgressButton(Context context) {
        this(context, null);
    }

    public LeftDrawableProgressButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LeftDrawableProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray arr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize}, defStyleAttr, 0);
        if (arr != null) {
            // Read as a whole pixel size.
            textSize = arr.getDimensionPixelSize(0, -1);
            arr.recycle();
        }
        // Runs after the attribute is read, since initViews applies textSize to the inflated
        // label.
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.norlatix_progress_button_layout, this);
        textView = findViewById(R.id.button_text);
        if (textSize != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        progressView = findViewById(R.id.progress);
    }

    public void showText() {
        textView.setVisibility(VISIBLE);
        // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
        progressView.setVisibility(GONE);
    }

    public void setText(String button_text) {
        // A null or empty string leaves the current label unchanged, unlike the resource overload.
        if (TextUtils.isEmpty(button_text)) {
            return;
        }
        textView.setText(button_text);
    }

    public void setText(@StringRes int button_text) {
        textView.setText(button_text);
    }

    public void showProgress() {
        textView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
    }
}
