/*
 * Models one bound bank card as a list row and converts it to and from the server's JSON. fromJson
 * builds an instance from one card object of the list response. The getters expose its fields to
 * the list UI, and toJson writes the same keys back, so a card can be serialized and restored.
 * getCardTypeText maps the numeric card type to a localized label using the caller's Context.
 */
package com.norlatix.cardlist.data;

import android.content.Context;

import com.norlatix.cardlist.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardInfo implements CardListItem, Serializable {
    public static final int TYPE_DEBIT = 1; // 借记卡
    public static final int TYPE_CREDIT = 2; // 信用卡

    public static final int CARD_LEVEL_1 = 1; // 1级
    public static final int CARD_LEVEL_2 = 2; // 2级

    private String bindId;
    private String bankName;
    private String tailNo;
    private int cardType; // 借记卡、信用卡、全部
    private String logoUrl;
    private int cardLevel; // 卡等级
    private String extra;
    private String cardFaceUrl;
    private int cardFaceIndex;

    /**
     * Returns null for a null object. Otherwise bankName, tailNo, cardType, logoUrl and cardLevel
     * are required, and a missing one throws JSONException. bindId, extra and imageUrl default to
     * an empty string when absent, and imageUrlIndex defaults to 0.
     */
    public static BankCardInfo fromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        BankCardInfo result = new BankCardInfo();
        result.bindId = json.optString("bindId");
        result.bankName = json.getString("bankName");
        result.tailNo = json.getString("tailNo");
        result.cardType = json.getInt("cardType");
        result.logoUrl = json.getString(CardListConstants.KEY_LOGO_URL);
        result.cardLevel = json.getInt(CardListConstants.KEY_CARD_LEVEL);
        result.extra = json.optString("extra");
        result.cardFaceUrl = json.optString(CardListConstants.KEY_IMAGE_URL);
        result.cardFaceIndex = json.optInt(CardListConstants.KEY_IMAGE_URL_INDEX);
        return result;
    }

    public String getBindId() {
        return bindId;
    }

    public int getCardFaceIndex() {
        return cardFaceIndex;
    }

    public String getCardFaceUrl() {
        return cardFaceUrl;
    }

    public int getCardLevel() {
        return cardLevel;
    }

    public int getCardType() {
        return cardType;
    }

    public String getExtra() {
        return extra;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getTailNo() {
        return tailNo;
    }

    /**
     * Writes every field under the key fromJson reads it from, so fromJson(toJson(info)) rebuilds
     * the same fields; info is dereferenced directly and must not be null.
     */
    public static JSONObject toJson(BankCardInfo info) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("bindId", info.bindId);
        result.put("bankName", info.bankName);
        result.put("tailNo", info.tailNo);
        result.put("cardType", info.cardType);
        result.put(CardListConstants.KEY_LOGO_URL, info.logoUrl);
        result.put(CardListConstants.KEY_CARD_LEVEL, info.cardLevel);
        result.put("extra", info.extra);
        result.put(CardListConstants.KEY_IMAGE_URL, info.cardFaceUrl);
        result.put(CardListConstants.KEY_IMAGE_URL_INDEX, info.cardFaceIndex);
        return result;
    }

    public String getBankName() {
        return bankName;
    }

    /**
     * Picks the label by cardType: 1 gives the debit string and 2 the credit string. Any other
     * value, such as 0, falls through to the all-cards string.
     */
    public String getCardTypeText(Context context) {
        if (cardType == TYPE_DEBIT) {
            return context.getString(R.string.norlatix_bank_card_type_debit);
        }
        if (cardType == TYPE_CREDIT) {
            return context.getString(R.string.norlatix_bank_card_type_credit);
        }
        return context.getString(R.string.norlatix_bank_card_type_all);
    }

    @Override
    public int getType() {
        return TYPE_CARD;
    }
}
