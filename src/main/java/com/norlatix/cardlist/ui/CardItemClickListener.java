package com.norlatix.cardlist.ui;

import com.norlatix.cardlist.data.BankCardInfo;

/**
 * Called when a card row is tapped, with the row's card and its adapter position.
 */
public interface CardItemClickListener {

  /**
   * On card item view clicked.
   *
   * @param cardInfo {@link BankCardInfo} clicked.
   * @param position position of the item.
   */
  void onCardItemClick(BankCardInfo cardInfo, int position);
}
