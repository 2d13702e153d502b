/*
 * List row that shows a coupon's name and validity date and acts as a Checkable, with the checked
 * state drawn as the selected state of a radio image. Its child views are looked up in
 * onFinishInflate, so the row must be inflated from XML before bind or setChecked is called.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.counter.R;
import com.norlatix.counter.model.Coupon;

public class CouponListItem extends FrameLayout implements Checkable {

    private TextView titleView;
    private TextView summaryView;
    private ImageView radioView;
    private boolean checked;

    public CouponListItem(Context context) {
        super(context);
    }

    /**
     * An empty or null validity date hides the summary row, so the title stands alone; a non-empty
     * date shows the row with that text.
     */
    public void bind(Coupon item) {
        titleView.setText(item.getMajorName());
        if (TextUtils.isEmpty(item.getValidDate())) {
            summaryView.setVisibility(GONE);
        } else {
            summaryView.setVisibility(VISIBLE);
            summaryView.setText(item.getValidDate());
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated children, so the fields stay null until this runs, and
        // any earlier bind or setChecked call would throw.
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);
        radioView = findViewById(R.id.radio);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // The selected state lets the radio drawable's selector show the checked look.
        radioView.setSelected(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public CouponListItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponListItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
