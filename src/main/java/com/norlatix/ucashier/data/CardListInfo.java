/*
 * Builds a payment-type entry that holds a list of wallet cards parsed from JSON, and tracks which
 * cards are shown, which is the default and which is selected. fromJson fills the inherited fields
 * and parses each card against the shared coupon map. It then copies at most the first two cards
 * into visibleCards and derives defaultIndex from selectedPosition. Every index here points into
 * visibleCards, not cardList, and the getters return null when an index falls outside it.
 */
package com.norlatix.ucashier.data;

import com.norlatix.sdk.common.utils.CommonLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListInfo extends PayType {
    private static final String TAG = "UPaySdk_WPT";
    private int selectedPosition = 0;//default = 0
    public ArrayList<WalletCard> cardList = new ArrayList<>();
    public ArrayList<WalletCard> visibleCards = new ArrayList<>();

    /**
     * Starts at -1, so getDefaultCard returns null and getDiscountAmount returns 0 until fromJson
     * or setDefaultIndex sets it.
     */
    private int defaultIndex = -1;

    /**
     * fromJson leaves this at -1, so getSelectedCard returns null until setSelectedIndex is
     * called.
     */
    private int selectedIndex = -1;

    private int extraIndex = -1;

    public CardListInfo() {
        super();
    }

    public void setExtraIndex(int extraIndex) {
        this.extraIndex = extraIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setDefaultIndex(int index) {
        defaultIndex = index;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The discount comes from the default card's selected coupon, not from the selected card, and
     * is 0 when there is no default card or no coupon.
     */
    @Override
    public long getDiscountAmount() {
        WalletCard cardInfo = getDefaultCard();
        if (cardInfo == null) {
            return 0;
        }
        return cardInfo.getSelectedCouponAmount();
    }

    public WalletCard getSelectedCard() {
        if (!visibleCards.isEmpty()
                && (selectedIndex >= 0 && selectedIndex < visibleCards.size())) {
            return visibleCards.get(selectedIndex);
        }
        return null;
    }

    public int getExtraIndex() {
        return extraIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    public WalletCard getDefaultCard() {
        if (!visibleCards.isEmpty()
                && (defaultIndex >= 0 && defaultIndex < visibleCards.size())) {
            return visibleCards.get(defaultIndex);
        }
        return null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static CardListInfo fromJson(JSONObject json) throws JSONException {
        CardListInfo cardsInfo = new CardListInfo();

        cardsInfo.parseInto(json);
        cardsInfo.selectedPosition = json.optInt("selectedPosition", 0);
        JSONArray cardListJson = json.optJSONArray("cardList");

        JSONObject couponInfoMap = json.optJSONObject("couponInfoMap");

        if (cardListJson != null) {
            int len = cardListJson.length();
            for (int i = 0; i < len; i++) {
                WalletCard payItem = WalletCard.fromJson(cardListJson.getJSONObject(i), couponInfoMap);
                if (payItem != null) {
                    cardsInfo.cardList.add(payItem);
                }
            }
       }
        // Only two cards are kept visible; with three parsed cards, visibleCards holds positions 0
        // and 1.
        if (cardsInfo.cardList.size() > 2) {
            cardsInfo.visibleCards.addAll(cardsInfo.cardList.subList(0, 2));
        } else {
            cardsInfo.visibleCards.addAll(cardsInfo.cardList);
        }
        // A position past the two visible cards falls back to the first; for example,
        // selectedPosition 3 becomes 0 with defaultIndex 0. A position of 1 with only one card
        // still gives defaultIndex 1, which getDefaultCard finds out of range, so it returns null.
        if (cardsInfo.selectedPosition > 1) {
            CommonLog.d(TAG, "The default selected AirStar Payment returned is not the first two");
            cardsInfo.selectedPosition = 0;
            cardsInfo.defaultIndex = 0;
        } else {
            cardsInfo.defaultIndex = cardsInfo.selectedPosition;
        }

        return cardsInfo;
    }

}
