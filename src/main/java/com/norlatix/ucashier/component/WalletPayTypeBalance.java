/*
 * A wallet pay-type list row for the balance option: the base class sets up the row, and then the
 * detail text is replaced with the formatted balance. Selection is shown only through the check
 * view.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norlatix.sdk.common.utils.Utils;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * 用于展示支付方式列表中的余额
 */
public class WalletPayTypeBalance extends BaseWalletPayTypeItem {
    public WalletPayTypeBalance(Context context) {
        super(context);
    }

    public WalletPayTypeBalance(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletPayTypeBalance(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(WalletCard data, ItemClickListener<WalletCard> itemClickListener) {
        // The base bind runs first, so the balance text set below replaces whatever detail text
        // the base class wrote.
        super.bind(data, itemClickListener);
        final String balance = Utils.getFullPrice(data.getAmount());
        // If getFullPrice returns an empty string, the detail text is left as the base class set
        // it.
        if (!TextUtils.isEmpty(balance)) {
            final String balanceStr = getContext().getString(R.string.ucashier_wallet_balance, balance);
            detailView.setText(balanceStr);
        }
    }

    @Override
    public void setCheck(boolean check) {
        // Only the checked state changes here; the check view's visibility is left as it is.
        checkView.setChecked(check);
    }
}
