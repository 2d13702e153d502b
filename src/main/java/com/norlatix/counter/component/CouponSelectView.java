/*
 * Row that shows a coupon description and, only when navigation is allowed, an arrow and
 * clickability. It starts not clickable until setNavigatable(true) is called, and each such call
 * also logs and records a tracking event.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.wallet.platform.R;

public class CouponSelectView extends LinearLayout {
    private static final String TAG = "CouponSelectView";
    private TextView couponDesc;
    private ImageView couponArrow;

    public CouponSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Clickability is switched off here so the row ignores taps until setNavigatable turns it on.
     */
    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.norlatix_counter_coupon_select, this);
        couponDesc = root.findViewById(R.id.coupon_desc);
        couponArrow = root.findViewById(R.id.coupon_arrow);

        setClickable(false);
    }

    public void setCouponDesc(String desc) {
        // An empty or null description hides the text view.
        if(TextUtils.isEmpty(desc)) {
            couponDesc.setVisibility(GONE);
        } else {
            couponDesc.setVisibility(VISIBLE);
        }


        // The text is set even when hidden, so a later visible state never shows stale text.
        couponDesc.setText(desc);
    }

    public void setNavigatable(boolean navigatable) {
        // The log and tracking event fire on every true call, not only on the first change.
        if (navigatable) {
            Log.d(TAG, "show_coupon_page_navigatable");
            TrackingUtils.recordEvent("Coupon", "show_coupon_page_navigatable");
            couponArrow.setVisibility(VISIBLE);
            setClickable(true);
        } else {
            couponArrow.setVisibility(GONE);
            setClickable(false);
        }
    }
}
