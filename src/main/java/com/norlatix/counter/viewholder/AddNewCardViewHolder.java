/*
 * Row for the add-new-card option: a fixed add-card icon, no card scheme icon, the pay type's
 * title, hint and tip, and the add indicator in place of the radio.
 */
package com.norlatix.counter.viewholder;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.norlatix.counter.R;
import com.norlatix.counter.checkout.CounterUiUtils;
import com.norlatix.counter.model.PayType;

public class AddNewCardViewHolder extends BaseViewHolder {

    private static final String TAG = "counter_AddNewVH";

    public AddNewCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(PayType payType, int position) {
        Log.d(TAG, "bind data at:" + position + ", type: " + payType.mPayType);

        loadIconResource(R.drawable.norlatix_counter_add_new_card_icon);

        // An empty string hides the scheme icon but keeps its space.
        loadCardSchemeIcon("");

        bindText(CounterUiUtils.getPayTypeTitle(itemView.getContext(), payType),
                payType.mContentHint, payType.mPayTip);
        setSelectionVisibility(false, true);
    }
}
