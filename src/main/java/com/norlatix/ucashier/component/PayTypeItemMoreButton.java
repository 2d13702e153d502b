/*
 * Shows a "more" row whose only behavior is a click that passes the bound PayType to the item
 * listener. It has no check state, updates or child views of its own, so applyUpdate and setCheck
 * do nothing.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.ucashier.data.PayType;
import com.norlatix.ucashier.viewholder.BindableView;
import com.norlatix.ucashier.viewholder.ItemClickListener;

public class PayTypeItemMoreButton extends LinearLayout implements BindableView<PayType> {
    private static final String TAG = "UPaySdk_MoreButto";

    public PayTypeItemMoreButton(Context context) {
        super(context);
    }

    public PayTypeItemMoreButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PayTypeItemMoreButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the row itself listens. There is no separate check control as in the other pay items.
     */
    public void setCheckListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void bind(final PayType data, final ItemClickListener<PayType> listener) {
        Log.d(TAG, "bind data, listener is null: " + (listener == null));
        // With a null listener no handler is set, so a rebound view keeps whatever click handler
        // an earlier bind installed.
        if (listener != null) {
            setCheckListener(new SimpleClickListener() {
                @Override
                protected void doClick(View v) {
                    // The PayType captured here is the one from this bind call, so each rebind
                    // points clicks at the current data.
                    listener.onItemClick(data);
                    Log.d(TAG, "item click");
                }
            });
        }
    }

    @Override
    public void applyUpdate(int updateCode) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCheck(boolean checked) {
    }

}
