/*
 * Greyed row for a pay type that cannot be chosen: no radio or add view, counter_ffb8bac1 text
 * color, and half-transparent icons and mark, all set once at construction.
 */
package com.norlatix.counter.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUiUtils;
import com.norlatix.counter.model.PayType;

public class UnavailableViewHolder extends BaseViewHolder {

    public UnavailableViewHolder(@NonNull View itemView) {
        super(itemView);
        setSelectionVisibility(false, false);
        setTextColor(itemView.getContext().getResources().getColor(R.color.counter_ffb8bac1));
        setContentAlpha(0.5f);
        setMarkAlpha(0.5f);
    }

    @Override
    public void bind(PayType payType, int position) {
        // Balance and bind-card rows use built-in icons without a scheme icon; other rows use the
        // bank card's icon and scheme icon, and mBankCard is read in every case.
        String icon = payType.mBankCard.mBankIcon;
        if (payType.isBalance()) {
            loadIconResource(R.drawable.norlatix_counter_balance_icon);
            loadCardSchemeIcon("");
        } else if (payType.isBindCard()) {
            loadIconResource(R.drawable.norlatix_counter_add_new_card_icon);
            loadCardSchemeIcon("");
        } else {
            loadIcon(icon);
            loadCardSchemeIcon(payType.mBankCard.mCardSchemeIcon);
        }
        bindText(CounterUiUtils.getPayTypeTitle(itemView.getContext(), payType),
                payType.mContentHint, payType.mPayTip);
    }
}
