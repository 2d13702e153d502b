/*
 * Displays one coupon as a list row with a title, an optional description and a themed radio check
 * box. Child views are looked up only in onFinishInflate, so bind and setCheck need the view to
 * have been inflated from a layout. bind fills the text and, when given a listener, wires both the
 * row and the radio to report the coupon. setCheck drives the radio's checked state separately.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.Coupon;
import com.norlatix.ucashier.data.ThemeHolder;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * 优惠券说明
 */
public class CouponItemView extends LinearLayout implements BindableView<Coupon> {

    private static final String TAG = "UPaySdk_CouponItem";

    private TextView titleView;

    private TextView desView;

    private UCashierCheckBox radioView;

    /**
     * Creates no child views; the view fields are assigned only in onFinishInflate.
     */
    public CouponItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.title);
        desView = findViewById(R.id.des);
        radioView = findViewById(R.id.radio);

        // The theme is read once here, so later changes in ThemeHolder do not reach this radio.
        radioView.setThemeInfo(ThemeHolder.getTheme());
    }

    @Override
    public void setCheck(boolean check) {
        radioView.setChecked(check);
    }

    public CouponItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(final Coupon coupon, final ItemClickListener<Coupon> listener) {
        titleView.setText(coupon.getCouponMsg());

        // An empty description is cleared explicitly so a rebound row does not keep an earlier
        // coupon's text.
        if (!TextUtils.isEmpty(coupon.getCouponMsgExt())) {
            desView.setText(coupon.getCouponMsgExt());
        } else {
            desView.setText("");
        }

        // Without a listener no click handler is set here.
        if (listener != null) {
            SimpleClickListener clickListener = new SimpleClickListener() {
                @Override
                protected void doClick(View v) {
                    listener.onItemClick(coupon);
                    Log.d(TAG, "item click");
                }
            };
            setOnClickListener(clickListener);
            // The radio gets the same handler as the row, so tapping either reports the same
            // coupon.
            radioView.setOnClickListener(clickListener);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * No change mask is handled; the row changes only through bind and setCheck.
     */
    @Override
    public void applyUpdate(int changeMask) {
        // Do nothing.
    }

    public CouponItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
