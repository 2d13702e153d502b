/*
 * Turns the cardTypeDesc object of a JSON reply into a list of CardType pairs, each holding a
 * card-type code and its description. Instances come only from parseCardTypes.
 */
package com.norlatix.bindcard.model;

import com.norlatix.common.error.ServerException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CardType implements Serializable {
    private String mCardType;
    private String mCardTypeDesc;

    /**
     * Codes expected among the keys, though parseCardTypes accepts any key.
     */
    public static final String CARD_TYPE_CREDIT = "CREDIT_CARD";
    public static final String CARD_TYPE_DEBIT = "DEBIT_CARD";

    private CardType(String cardType, String cardTypeDesc) {
        this.mCardType = cardType;
        this.mCardTypeDesc = cardTypeDesc;
    }

    public String getCardType() {
        return mCardType;
    }

    public String getCardTypeDesc() {
        return mCardTypeDesc;
    }

    /**
     * Example: a cardTypeDesc holding CREDIT_CARD and DEBIT_CARD yields two entries, and an empty
     * object yields an empty list; a missing cardTypeDesc or an unreadable value throws
     * ServerException.
     */
    public static ArrayList<CardType> parseCardTypes(JSONObject json) throws ServerException {
        ArrayList<CardType> cardTypes = new ArrayList<>();
        try {
            JSONObject cardInfo = json.getJSONObject(BindCardConstants.CARD_TYPE_DESC);
            Iterator<String> iterator = cardInfo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                CardType cardType = new CardType(key, cardInfo.getString(key));
                cardTypes.add(cardType);
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
        return cardTypes;
    }
}
