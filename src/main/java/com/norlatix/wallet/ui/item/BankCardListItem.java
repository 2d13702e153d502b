/*
 * Renders one bank card as a row: a bank icon, a label built from bank name, card type and tail
 * number, a scheme icon and an optional right arrow. Callers must call bindViews or
 * bindViewsWithoutArrow after the layout is inflated and before bindCard, since bindCard writes to
 * the views those methods look up.
 */
package com.norlatix.wallet.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.ImageLoader.ImageSize;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.platform.R;

public class BankCardListItem extends LinearLayout {

    private BankCard card;
    private ImageView bankIcon;
    private TextView bankName;
    private ImageView rightArrow;
    private ImageView schemeIcon;

    /**
     * Loaded once in the constructor and reused as both the fallback and the loading placeholder
     * for the bank icon.
     */
    private Drawable defaultIcon;

    public BankCardListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDefaultIcon();
    }

    private void loadDefaultIcon() {
        defaultIcon = getResources().getDrawable(R.drawable.norlatix_default_icon);
    }

    public void bindViews() {
        bankIcon = (ImageView) findViewById(R.id.bank_icon);
        bankName = (TextView) findViewById(R.id.bank_name);
        rightArrow = (ImageView) findViewById(R.id.right_arrow);
        schemeIcon = (ImageView) findViewById(R.id.iv_card_scheme_icon);
    }

    public void bindViewsWithoutArrow() {
        bindViews();
        
        rightArrow.setVisibility(View.GONE);
    }

    public void bindCard(BankCard bankCard) {
        this.card = bankCard;

        // An mCardType of 1 selects the debit label and every other value the credit label; e.g. a
        // type 1 card with tail 1234 shows the bank name, the debit label, then 1234 in
        // parentheses.
        boolean isDebitCard = card.mCardType == 1;
        String typeString = getResources().getString(isDebitCard ? R.string.norlatix_bank_card_type_debit
                : R.string.norlatix_bank_card_type_credit);
        bankName.setText(card.mBankName + typeString + "\u200e(" + card.mCardTailNum + ")");

        if (TextUtils.isEmpty(card.mBankIcon)) {
            bankIcon.setImageDrawable(defaultIcon);
        } else {
            ImageSize dstSize = ImageSize.create(
                    getResources().getDimensionPixelSize(R.dimen.norlatix_bankcard_item_icon_width),
                    getResources().getDimensionPixelSize(R.dimen.norlatix_bankcard_item_icon_height),
                    2);
            ImageLoader.with(getContext())
                    .load(card.mBankIcon, dstSize)
                    .placeholder(defaultIcon)
                    .into(bankIcon);
        }

        // Visibility is set on both branches, so rebinding the same view to a card without a
        // scheme icon hides the one shown for an earlier card.
        if (!TextUtils.isEmpty(bankCard.mCardSchemeIcon)) {
            schemeIcon.setVisibility(VISIBLE);
            ImageLoader.with(getContext())
                    .load(bankCard.mCardSchemeIcon)
                    .into(schemeIcon);
        } else {
            schemeIcon.setVisibility(GONE);
        }
        
    }
}
