/*
 * Parses a bank-card list response. After the base parse, every entry of the required payTypeList
 * array becomes a PayType and each bank card among them is checked. The result is accepted only
 * when the list is non-empty. Any bad entry fails the whole parse with ServerException.
 */
package com.norlatix.autopay.data;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.counter.model.PayType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListData extends NorlatixResponse {
    public ArrayList<PayType> mPayTypes = new ArrayList<>();

    /**
     * Only entries whose type is "BANKCARD" are checked. They need a bank name, tail number and
     * bind id, and a card type that BankCard.isValidCardType accepts.
     */
    private void validateBankCard(PayType payType) throws ServerException {
        if (TextUtils.equals(payType.mPayType, "BANKCARD")) {
            BankCard bankCard = payType.mBankCard;
            if (!AppUtils.allNotEmpty(bankCard.mBankName, bankCard.mCardTailNum, bankCard.mBindId)) {
                throw new ServerException("BankCardListData Bank Card bankName or cardTailNum or bindId is null");
            }
            if (!BankCard.isValidCardType(bankCard.mCardType)) {
                throw new ServerException("BankCardListData Bank Card cardType is invalid");
            }
        }
    }

    @Override
    protected void doParse(JSONObject resp) throws PaymentException {
        super.doParse(resp);

        try {
            JSONArray payTypeArray = resp.getJSONArray("payTypeList");
            for (int i = 0; i < payTypeArray.length(); i++) {
                // Each PayType is built with its index in the array.
                PayType payType = PayType.createFromJson(payTypeArray.getJSONObject(i), i);
                validateBankCard(payType);
                mPayTypes.add(payType);
            }
        } catch (JSONException e) {
            // A missing payTypeList or a non-object element ends up here as a ServerException.
            throw new ServerException(e);
        }

        if (mPayTypes.isEmpty()) {
            throw new ServerException("BankCardListData PayType is empty");
        }
    }
}
