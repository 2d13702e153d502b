/*
 * Parses the response that lists the user's bound bank cards. After a successful base parse it
 * reads the required "isCardBind" flag and the "payTypeList" array. When cards are bound it keeps
 * only the "BANKCARD" entries, each built by BankCard.fromJson and checked by validateBankCard
 * before it is added to mBankCards. Any missing field or failed check becomes a ServerException.
 */
package com.norlatix.wallet.api;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordBankCardTask extends NorlatixResponse {

    /**
     * Created empty in the constructor and only appended to, so it stays empty for a failed
     * response or when isCardBind is false.
     */
    public ArrayList<BankCard> mBankCards;
    public boolean mIsCardBind;

    public FindPasswordBankCardTask() {
        mBankCards = new ArrayList<>();
    }

    /**
     * Rejects a card missing bank name, tail number or bind id, or with a card type BankCard does
     * not accept.
     */
    private void validateBankCard(BankCard bankCard) throws ServerException {
        if (!AppUtils.allNotEmpty(bankCard.mBankName,
                bankCard.mCardTailNum, bankCard.mBindId)) {
            throw new ServerException("GetFindPasswordBankCardTask Bank Card bankName or "
                    + "cardTailNum or bindId is null");
        } else if (!BankCard.isValidCardType(bankCard.mCardType)) {
            throw new ServerException("GetFindPasswordBankCardTask Bank Card cardType is invalid");
        }
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);
        if (isSuccess()) {
            boolean isBindCard;
            JSONArray null2xxArray;
            try {
                JSONObject data = response;
                // Both keys are required even when isCardBind is false; a missing or mistyped one
                // aborts the parse.
                isBindCard = data.getBoolean("isCardBind");
                null2xxArray = data.getJSONArray("payTypeList");
            } catch (JSONException e) {
                throw new ServerException(e);
            }
            // Stored before the list is walked, so a later failure still leaves the flag set and
            // keeps the cards added up to that point.
            mIsCardBind = isBindCard;
            if (isBindCard) {
                if (null2xxArray != null) {
                    for (int i = 0; i < null2xxArray.length(); i++) {
                        JSONObject payType;
                        try {
                            payType = null2xxArray.getJSONObject(i);
                            // Entries whose "payType" is anything but "BANKCARD" are skipped; an
                            // entry without "payType" throws.
                            if (TextUtils.equals(payType.getString("payType"),
                                    "BANKCARD")) {
                                BankCard bankCard = BankCard.fromJson(payType);
                                validateBankCard(bankCard);
                                mBankCards.add(bankCard);
                            }
                        } catch (JSONException e) {
                            throw new ServerException(e);
                        }
                    }
                }
            }
        }
    }
}
