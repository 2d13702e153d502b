/*
 * Row that shows a fixed more-discounts label with an arrow and no divider. bind ignores the pay
 * type and position it receives, so every row of this kind looks the same.
 */
package com.norlatix.counter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlatix.counter.R;
import com.norlatix.counter.model.PayType;

public class MoreDiscountBankCardViewHolder extends BaseViewHolder {

    private TextView moreView;
    private ImageView arrowView;
    private View dividerView;

    public MoreDiscountBankCardViewHolder(@NonNull View itemView) {
        super(itemView);

        moreView = itemView.findViewById(R.id.more);
        arrowView = itemView.findViewById(R.id.arrow);
        dividerView = itemView.findViewById(R.id.divider);
    }

    @Override
    public void bind(PayType payType, int position) {
        setMoreText(itemView.getContext().getString(com.norlatix.wallet.platform.R.string.norlatix_pay_type_discount_more));
        setArrowVisible(true);
    }

    /**
     * Only ever shows the arrow; false leaves its visibility as it was.
     */
    void setArrowVisible(boolean visible) {
        if (visible) {
            arrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the text also makes it visible and hides the divider.
     */
    void setMoreText(String moreText) {
        moreView.setVisibility(View.VISIBLE);
        moreView.setText(moreText);
        dividerView.setVisibility(View.GONE);
    }
}
