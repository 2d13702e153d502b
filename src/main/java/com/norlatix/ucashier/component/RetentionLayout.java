package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.Coupon;

/**
 * The bar that keeps the user with the wallet: when another pay type is picked while a wallet
 * coupon was selected, it names the coupon that would be lost; a tap on it goes back to the
 * wallet.
 */
public class RetentionLayout extends androidx.appcompat.widget.LinearLayoutCompat {
    /**
     * Null until onFinishInflate, so the show call only works once the layout is inflated.
     */
    private TextView messageView;

    public RetentionLayout(Context context) {
        this(context, null);
    }

    public RetentionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = findViewById(R.id.tv_retention_message);
    }

    public void showCouponRetention(Coupon coupon) {
        // The coupon must not be null; its message fills the single format argument of
        // ucashier_retention_coupon.
        messageView.setText(getResources().getString(R.string.ucashier_retention_coupon, coupon.getCouponMsg()));
        setVisibility(VISIBLE);
    }

    public void hideRetention() {
        setVisibility(GONE);
    }
}
