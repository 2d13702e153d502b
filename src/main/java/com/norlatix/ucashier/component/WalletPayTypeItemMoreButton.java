/*
 * A LinearLayout used as the "more" entry in the wallet pay-type list. It satisfies the
 * CouponBindableView contract, but its only behaviour is passing taps on the whole view to the
 * item listener with the bound card. Checking, coupon selection and position updates are no-ops.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.viewholder.CouponBindableView;
import com.norlatix.ucashier.viewholder.CouponClickListener;
import com.norlatix.ucashier.viewholder.ItemClickListener;

public class WalletPayTypeItemMoreButton extends LinearLayout implements CouponBindableView<WalletCard> {
    private static final String TAG = "UCashier_WalletMoreButton";

    public WalletPayTypeItemMoreButton(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Only calls through to LinearLayout; it looks up no children.
        super.onFinishInflate();
    }

    public WalletPayTypeItemMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletPayTypeItemMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No position-dependent state, so position updates are ignored.
     */
    @Override
    public void applyUpdate(int position) {
        // nothing to do
    }

    @Override
    public void bind(final WalletCard data, final ItemClickListener<WalletCard> itemClickListener) {
        // Logs whether a listener was supplied, since without one the button does not react to
        // this bind.
        CommonLog.d(TAG, "bind data, listener is null: " + (itemClickListener == null));
        // A null listener sets no click handler, and any listener from an earlier bind stays
        // attached.
        if (itemClickListener != null) {
            setOnClickListener(new SimpleClickListener() {
                @Override
                protected void doClick(View v) {
                    // The handler captures the data from this bind, so each bind must pass the
                    // card the button should report.
                    itemClickListener.onItemClick(data);
                    CommonLog.d(TAG,"item click");
                }
            });
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The button has no checked state, so this does nothing.
     */
    @Override
    public void setCheck(boolean check) {

    }

    /**
     * The button shows no coupons, so the coupon listener is not stored.
     */
    @Override
    public void setChooseCouponClickedListener(CouponClickListener<WalletCard> listener) {

    }
}
