/*
 * A wallet pay-type list row for fast payment that uses the base row setup unchanged. Selection
 * only sets the check view's checked state.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;

import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * 用于展示支付方式列表中的“极速支付”
 */
public class WalletPayTypeFast extends BaseWalletPayTypeItem {
    public WalletPayTypeFast(Context context) {
        super(context);
    }

    public WalletPayTypeFast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletPayTypeFast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(WalletCard data, ItemClickListener<WalletCard> itemClickListener) {
        // Delegates to the base class only; the row has no extra content of its own.
        super.bind(data, itemClickListener);
    }

    @Override
    public void setCheck(boolean check) {
        checkView.setChecked(check);
    }
}
