/*
 * Row for a selectable pay type, with the radio shown once at construction. bind shows a built-in
 * icon for balance and the bank icon otherwise, plus the card scheme icon and texts.
 */
package com.norlatix.counter.viewholder;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUiUtils;
import com.norlatix.counter.model.PayType;

public class CheckableViewHolder extends BaseViewHolder {

    private static final String TAG = "counter_CheckableVH";

    public CheckableViewHolder(@NonNull View itemView) {
        super(itemView);
        setSelectionVisibility(true, false);
    }

    @Override
    public void bind(PayType payType, int position) {
        Log.d(TAG, "bind data at: " + position + ", payType: " + payType.mPayType);

        // mBankCard is read before the balance check, so it must be non-null for every pay type,
        // balance included.
        String icon = payType.mBankCard.mBankIcon;
        if (payType.isBalance()) {
            loadIconResource(R.drawable.norlatix_counter_balance_icon);
        } else {
            loadIcon(icon);
        }

        loadCardSchemeIcon(payType.mBankCard.mCardSchemeIcon);

        bindText(CounterUiUtils.getPayTypeTitle(itemView.getContext(), payType),
                payType.mContentHint, payType.mPayTip);
    }
}
