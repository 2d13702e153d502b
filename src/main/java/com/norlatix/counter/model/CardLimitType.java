/*
 * Maps an integer card limit code from JSON to one of three card restrictions and supplies each
 * restriction's display name from string resources.
 */
package com.norlatix.counter.model;

import android.content.Context;

import com.norlatix.wallet.platform.R;

import org.json.JSONObject;

public enum CardLimitType {
    ALL_BANK_CARD,      // 全部银行卡种类
    DEBIT_CARD_ONLY,    // 仅允许使用储蓄卡
    CREDIT_CARD_ONLY;   // 仅允许使用信用卡

    /**
     * Overloads the built-in valueOf(String) to take the numeric code instead of the name, and
     * returns null for any code outside 0 to 2.
     */
    public static CardLimitType valueOf(int ordinal) {
        switch (ordinal) {
            case 0:
                return ALL_BANK_CARD;

            case 1:
                return DEBIT_CARD_ONLY;

            case 2:
                return CREDIT_CARD_ONLY;

            default:
                return null;
        }
    }

    public static CardLimitType parseFromJson(JSONObject json) {
        // A missing or unconvertible "limitCardType" falls back to 0, giving ALL_BANK_CARD, while
        // a present but unknown code such as 5 gives null.
        return CardLimitType.valueOf(json.optInt("limitCardType", ALL_BANK_CARD.ordinal()));
    }

    public String getCardTypeName(Context context) {
        switch (ordinal()) {
            case 0:
                return context.getString(R.string.norlatix_bank_card_type_all);

            case 1:
                return context.getString(R.string.norlatix_bank_card_type_debit);

            case 2:
                return context.getString(R.string.norlatix_bank_card_type_credit);

            default:
                return "";
        }
    }
}
