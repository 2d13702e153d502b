/*
 * Selectable row for a term option that shows a title, a fee and an optional mark, and acts as a
 * Checkable whose state swaps background and text colors. Child views are looked up in
 * onFinishInflate, so the row must be inflated from XML before bind or setChecked is called.
 * Colors come from the context passed to the constructor.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.counter.R;

public class TermItem extends LinearLayout implements Checkable {
    private TextView titleView;
    private TextView feeView;
    private TextView markView;
    private Context context;
    private boolean checked;

    public TermItem(Context context) {
        this(context, null);
    }

    public void bind(TermItemData item) {
        titleView.setText(item.title);
        feeView.setText(item.fee);
        // An empty or null mark hides the mark view.
        if (TextUtils.isEmpty(item.mark)) {
            markView.setVisibility(GONE);
        } else {
            markView.setVisibility(VISIBLE);
            markView.setText(item.mark);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The fields stay null until inflation finishes, so earlier bind or setChecked calls would
        // throw.
        titleView = findViewById(R.id.title);
        feeView = findViewById(R.id.term_fee);
        markView = findViewById(R.id.term_mark);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Checked state gives the title and fee the same color; unchecked gives them two different
        // colors, and the mark keeps its color in both states.
        if (checked) {
            setBackgroundResource(R.drawable.norlatix_counter_term_bg_p);
            titleView.setTextColor(context.getResources().getColor(R.color.counter_ff0097ff));
            feeView.setTextColor(context.getResources().getColor(R.color.counter_ff0097ff));
        } else {
            setBackgroundResource(R.drawable.norlatix_counter_term_bg_n);
            titleView.setTextColor(context.getResources().getColor(R.color.counter_ff131c31));
            feeView.setTextColor(context.getResources().getColor(R.color.counter_ff717783));
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public TermItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TermItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Plain data for one row; bind reads title, fee and mark, and an empty mark hides its view.
     */
    public static class TermItemData {
        public String title;
        public String fee;
        public String mark;
        public String code;
    }
}
