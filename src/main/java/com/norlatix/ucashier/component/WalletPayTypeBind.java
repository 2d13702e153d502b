/*
 * A wallet pay-type list row for a bound card that shows either a check view or an arrow. After a
 * bind, the check view is hidden and the arrow is shown only if the row is enabled. setCheck then
 * switches to the check view when the row is selected and back to the arrow when it is not.
 */
package com.norlatix.ucashier.component;

import android.content.Context;
import android.util.AttributeSet;

import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.viewholder.ItemClickListener;

/**
 * 用于展示支付方式列表中的绑定卡
 */
public class WalletPayTypeBind extends BaseWalletPayTypeItem {
    public WalletPayTypeBind(Context context) {
        super(context);
    }

    public WalletPayTypeBind(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WalletPayTypeBind(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(WalletCard data, ItemClickListener<WalletCard> itemClickListener) {
        super.bind(data, itemClickListener);
        // The check view starts hidden even when the card is selected; it appears only once
        // setCheck(true) is called.
        checkView.setVisibility(GONE);
        if (isEnabled()) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    /**
     * 根据状态，更新Item上选择框的可见性
     * @param check 是否选中
     */
    @Override
    public void setCheck(boolean check) {
        // Only true writes the checked state; false just hides the check view, which keeps its
        // last checked value.
        if (check) {
            updateSwitchVisibility(true);
            checkView.setChecked(check);
        } else {
            updateSwitchVisibility(false);
        }
    }

    /**
     * 根据选中状态，更改Switch的显示
     * 1. 选中，显示选择框
     * 2. 未选中，显示箭头
     * @param check 是否选中
     */
    private void updateSwitchVisibility(boolean check) {
        // Exactly one of the two views is VISIBLE at a time, and the other is GONE so it takes no
        // space.
        if (check) {
            checkView.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
        } else {
            checkView.setVisibility(GONE);
            arrowView.setVisibility(VISIBLE);
        }
    }
}
