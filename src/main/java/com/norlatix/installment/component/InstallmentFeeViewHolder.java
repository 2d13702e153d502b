/*
 * Supplies the row for the fee payment option. It reuses the parent holder's view lookup and
 * replaces its bind, so only the arrow and the fee description are shown, with the text taken from
 * the pay type's fee title.
 */
package com.norlatix.installment.component;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norlatix.installment.R;
import com.norlatix.installment.order.InstallmentPayType;

/**
 * 手续费支付方式选项
 */
public class InstallmentFeeViewHolder extends InstallmentViewHolder {
    private final TextView feeDescView ;
    private final ImageView feeArrowView;

    public InstallmentFeeViewHolder(@NonNull View itemView) {
        super(itemView);
        feeArrowView = itemView.findViewById(R.id.fee_arrow);
        feeDescView = itemView.findViewById(R.id.fee_des);
    }

    /**
     * Does not call super.bind. The icon, title, labels, radio, term grid and alpha handled by the
     * parent are not updated here, and the selected flag is ignored.
     */
    @Override
    public void bind(InstallmentPayType data, boolean selected) {
        feeArrowView.setVisibility(View.VISIBLE);
        feeDescView.setVisibility(View.VISIBLE);
        feeDescView.setText(data.mFeeTitle);
    }
}
