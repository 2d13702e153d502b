/*
 * Holds a bank card row whose item view is itself a CardItemView; bind forwards the BankCardInfo
 * to that view's bindData.
 */
package com.norlatix.cardlist.recycler;

import androidx.annotation.NonNull;

import com.norlatix.cardlist.component.CardItemView;
import com.norlatix.cardlist.data.BankCardInfo;

public class CardItemViewHolder extends BaseCardViewHolder {

    /**
     * This is the same object as itemView, kept with its concrete type so bind needs no cast.
     */
    private CardItemView cardItemView;

    public CardItemViewHolder(@NonNull CardItemView itemView) {
        super(itemView);
        cardItemView = itemView;
    }

    public void bind(BankCardInfo bankCard) {
        cardItemView.bindData(bankCard);
    }

}
