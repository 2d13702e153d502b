/*
 * Parses the bind-card reply. On success it either records that the result must be queried later
 * or builds and validates the bound BankCard, and picks up an optional follow-up Entry. On failure
 * it maps four error codes to specific exceptions, each needing its own fields, and any other
 * error code returns without throwing.
 */
package com.norlatix.bindcard.model;

import android.text.TextUtils;

import com.norlatix.bindcard.exception.BindCardException;
import com.norlatix.bindcard.exception.UnionPayException;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.error.SmsErrorStatus;
import com.norlatix.wallet.error.TailNumException;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardTask extends NorlatixResponse {

    public boolean mNeedQuery;

    public BankCard mBankCard;

    public Entry mEntryData;

    @Override
    protected void doParse(JSONObject json) throws PaymentException {
        if (isSuccess()) {
            // Read with a literal key equal to BindCardConstants.ASYNCHRONOUS_QUERY; when true,
            // mBankCard stays null and no card fields are checked.
            mNeedQuery = json.optBoolean("asynchronousQuery", false);

            if (!mNeedQuery) {
                BankCard bankCard = BankCard.fromJson(json);

                // Validation runs before assignment, so mBankCard is never set to a card that
                // failed checkBankCard.
                checkBankCard(bankCard);

                mBankCard = bankCard;
            }

            JSONObject entry = json.optJSONObject("entry");
            if (entry != null) {
                mEntryData = EntryFactory.fromJson(entry);
            }
        } else {
            // Both union-pay keys are required; a missing key or an empty value becomes
            // ServerException, otherwise UnionPayException carries the link text and URL.
            if (getErrorCode() == 2020006) {
                String linkText;
                String linkUrl;
                try {
                    linkText = json.getString(BindCardConstants.CHINA_UNION_PAY_TITLE);
                    linkUrl = json.getString(BindCardConstants.CHINA_UNION_PAY_URL);
                } catch (JSONException e) {
                    throw new ServerException("unionPayLinkUrl and unionPayLinkText can not be empty");
                }
                if (AppUtils.allNotEmpty(linkText, linkUrl)) {
                    throw new UnionPayException(linkText, linkUrl);
                } else {
                    throw new ServerException("unionPayLinkUrl and unionPayLinkText can not be empty");
                }
            } else if (getErrorCode() == 3000002) {
                // tailNo must be present and non-empty; then TailNumException carries the code,
                // description and tail number.
                String tailNum;
                try {
                    tailNum = json.getString("tailNo");
                } catch (JSONException e) {
                    throw new ServerException();
                }
                if (TextUtils.isEmpty(tailNum)) {
                    throw new ServerException();
                } else {
                    throw new TailNumException(getErrorCode(), getErrorDesc(), tailNum);
                }
            } else if (getErrorCode() == 2020001) {
                // This response itself is handed into the exception.
                throw new BindCardException(getErrorCode(), getErrorDesc(), this);
            } else if (getErrorCode() == 2010002) {
                throw new SmsErrorStatus();
            }
        }
    }

    /**
     * Requires a non-empty bank name, tail number and bind id, and a positive card type; for
     * example, mCardType 0 fails with a message ending cardType:0.
     */
    private void checkBankCard(BankCard bankCard) throws ServerException {
        if (!AppUtils.allNotEmpty(bankCard.mBankName, bankCard.mCardTailNum, bankCard.mBindId)) {
            throw new ServerException("BindBankCardTask Bank Card bankName cardTailNum bindId is null");
        }

        if (bankCard.mCardType <= 0) {
            throw new ServerException("BindBankCardTask Bank Card type error cardType:" + bankCard.mCardType);
        }
    }
}
