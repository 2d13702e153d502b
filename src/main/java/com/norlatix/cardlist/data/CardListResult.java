/*
 * Turns the card list response into the ordered rows the list screen shows. doParse first appends
 * either the bank cards or a single bind-card row. It then appends any operational entries and
 * finally one customer service row. For example, two cards and one operational entry give four
 * rows.
 */
package com.norlatix.cardlist.data;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.WalletLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListResult extends NorlatixResponse {
    private static final String TAG = "CardListResult";

    private List<CardListItem> mCardListData = new ArrayList<>();

    /**
     * Returns the held list itself, not a copy; it stays empty when the response was not
     * successful.
     */
    public List<CardListItem> getCardListData() {
        return mCardListData;
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        if (!isSuccess()) {
            return;
        }

        try {
            JSONArray cardListArray = response.optJSONArray(CardListConstants.KEY_BANK_CARD_LIST);
            // A missing or empty bankCardList yields the bind-card row in place of cards.
            if (cardListArray == null || cardListArray.length() == 0) {
                mCardListData.add(new BindCardItem()); // 没有银行卡时默认显示添加银行卡
            } else {
                for (int i = 0; i < cardListArray.length(); i++) {
                    // A card missing a required key throws JSONException, which aborts the whole
                    // parse rather than skipping that card.
                    BankCardInfo bankCardInfo = BankCardInfo.fromJson(cardListArray.getJSONObject(i));
                    if (bankCardInfo != null) {
                        mCardListData.add(bankCardInfo);
                    } else {
                        WalletLogger.debug(TAG, "cardInfo is null index : " + i);
                    }
                }
            }
            JSONArray operationalArray = response.optJSONArray(CardListConstants.KEY_OPERATIONAL);
            if (operationalArray != null) {
                for (int i = 0; i < operationalArray.length(); i++) {
                    ListEntryItem listEntryItem =
                            ListEntryItem.fromJson(operationalArray.getJSONObject(i));
                    if (listEntryItem != null) {
                        mCardListData.add(listEntryItem);
                    } else {
                        WalletLogger.debug(TAG, "ListEntryData is null index : " + i);
                    }
                }
            }

            // Added even when customerService is absent, because fromJson then falls back to a
            // default item.
            CustomerServiceItem customerServiceItem = CustomerServiceItem.fromJson(
                    response.optJSONObject(CardListConstants.KEY_CUSTOMER_SERVICE));
            mCardListData.add(customerServiceItem);
        } catch (JSONException e) {
            WalletLogger.debug(TAG, "parse result failed", e);
            throw new ServerException(e);
        }
    }
}
