/*
 * Turns a bind-card query response into either a validated bound card or an exception. On success,
 * "queryStatus" must be one of four known values. QUERY_SUCCESS yields a checked BankCard and an
 * optional Entry, QUERY_WAIT throws QueryTimeoutStatus, and QUERY_CLOSED or QUERY_CANCELED throw
 * QueryFailedStatus; each exception carries the server's status description. On a failed response
 * with error code 2020006 it throws UnionPayException, built from a link title and URL. Other
 * failures pass through with no action here.
 */
package com.norlatix.bindcard.model;

import android.text.TextUtils;
import android.util.Log;

import com.norlatix.bindcard.exception.UnionPayException;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.counter.model.BankCard;
import com.norlatix.wallet.error.QueryFailedStatus;
import com.norlatix.wallet.error.QueryTimeoutStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardQueryResult extends NorlatixResponse {
    private static final String STATUS_SUCCESS = "QUERY_SUCCESS";
    private static final String STATUS_WAIT = "QUERY_WAIT";
    private static final String STATUS_CLOSED = "QUERY_CLOSED";
    private static final String STATUS_CANCELED = "QUERY_CANCELED";
    private static final String TAG = "RxBindCardQueryTask";

    /**
     * Set only after the status passes isValidStatus, so it is either null or one of the four
     * constants.
     */
    private String mQueryStatus;

    private String mQueryStatusDesc;

    public BankCard mBankCard;
    public Entry mEntryData;

    private static boolean isValidStatus(String status) {
        return TextUtils.equals(STATUS_SUCCESS, status) || TextUtils.equals(STATUS_WAIT, status) || TextUtils.equals(STATUS_CLOSED, status) || TextUtils.equals(STATUS_CANCELED, status);
    }

    private boolean isCanceledOrClosed() {
        return TextUtils.equals(STATUS_CANCELED, mQueryStatus) || TextUtils.equals(STATUS_CLOSED, mQueryStatus);
    }

    private boolean isWaiting() {
        return TextUtils.equals(STATUS_WAIT, mQueryStatus);
    }

    @Override
    protected void doParse(JSONObject data) throws PaymentException {
        if (isSuccess()) {

            try {
                String status = data.getString("queryStatus");
                // Unknown or empty statuses are rejected here, so the branches below cover every
                // remaining value.
                if (TextUtils.isEmpty(status) || !isValidStatus(status)) {
                    throw new ServerException("query status is invalid");
                }

                mQueryStatus = status;
                mQueryStatusDesc = data.optString("queryStatusDesc");

                // Only the success branch fills mBankCard and mEntryData; the card is validated
                // before it is stored, so a rejected card leaves mBankCard null.
                if (isQuerySuccess()) {
                    BankCard bankCard = BankCard.fromJson(data);
                    validateBindCard(bankCard);
                    mBankCard = bankCard;

                    // The "entry" object is optional; when it is absent mEntryData stays null.
                    JSONObject entryStatusInfo = data.optJSONObject("entry");
                    if (entryStatusInfo != null) {
                        mEntryData = EntryFactory.fromJson(entryStatusInfo);
                    }
                } else if (isWaiting()) {
                    throw new QueryTimeoutStatus(mQueryStatusDesc);
                } else if (isCanceledOrClosed()) {
                    throw new QueryFailedStatus(mQueryStatusDesc);
                }
            } catch (JSONException e) {
                // malformed data is only logged; parsing ends without an error
                Log.e(TAG, "parse result failed", e);
            }

        } else if (getErrorCode() == 2020006) {
            String unionPayLinkText;
            String unionPayLinkUrl;

            try {
                unionPayLinkText = data.getString("chinaUnionPayTitle");
                unionPayLinkUrl = data.getString("chinaUnionPayUrl");
            } catch (JSONException e) {
                throw new ServerException("unionPayLinkUrl and unionPayLinkText can not be empty");
            }

            // Both values must be non-empty, because getString alone accepts an empty string.
            if (!AppUtils.allNotEmpty(unionPayLinkText, unionPayLinkUrl)) {
                throw new ServerException("unionPayLinkUrl and unionPayLinkText can not be empty");
            }

            // Thrown even when both values parsed, so callers only ever see this error code as a
            // UnionPayException.
            throw new UnionPayException(unionPayLinkText, unionPayLinkUrl);
        }
    }

    /**
     * True only after a parse that stored QUERY_SUCCESS, and false before any parse.
     */
    public boolean isQuerySuccess() {
        return TextUtils.equals(STATUS_SUCCESS, mQueryStatus);
    }


    /**
     * Requires a non-empty bank name, tail number and bind id, and a card type above zero; for
     * example, a card type of 0 fails with a message that includes the 0.
     */
    private void validateBindCard(BankCard card) throws ServerException {
        if (!AppUtils.allNotEmpty(card.mBankName, card.mCardTailNum, card.mBindId)) {
            throw new ServerException("BindBankCardTask Bank Card bankName cardTailNum bindId is null");
        }

        if (card.mCardType <= 0) {
            throw new ServerException("BindBankCardTask Bank Card type error cardType:"
                    + card.mCardType);
        }

    }

}
