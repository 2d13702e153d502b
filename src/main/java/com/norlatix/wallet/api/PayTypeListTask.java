/*
 * Parses the list of payment methods offered for a process. doParse turns each "payTypeList" entry
 * into a PayType in server order and fails when the list is empty. checkPayTypes is a separate
 * step that the caller runs afterwards with a process type; it throws on the first entry that
 * process does not allow. The recharge limit fields come from the top level of the same response.
 */
package com.norlatix.wallet.api;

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

public class PayTypeListTask extends NorlatixResponse {
    /**
     * Filled by doParse in array order; checkPayTypes only reads it, so calling that before a
     * successful parse checks nothing.
     */
    public ArrayList<PayType> mPayTypes;

    public String mRechargeLimitHint;

    public long mRechargeOnceLimit;

    public PayTypeListTask() {
        mPayTypes = new ArrayList<>();
    }

    /**
     * 检查筛选paytype
     *
     * @param processType processType
     * @throws ServerException ServerException
     */
    public void checkPayTypes(String processType) throws ServerException {
        // 各种自检逻辑
        for (PayType payType : mPayTypes) {
            checkPayType(payType, processType);
        }
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        if (isSuccess()) {
            JSONArray payTypeArray;
            try {
                payTypeArray = response.getJSONArray("payTypeList");
                for (int i = 0; i < payTypeArray.length(); i++) {
                    JSONObject data = payTypeArray.getJSONObject(i);

                    // The entry's array index is handed to PayType.createFromJson along with its
                    // JSON.
                    PayType payType = PayType.createFromJson(data, i);
                    mPayTypes.add(payType);

                    mRechargeLimitHint = response.optString("rechargeLimitHint");
                    // Read from the top-level response, not the entry; a missing
                    // "rechargeOnceLimit" leaves the largest long value.
                    mRechargeOnceLimit = response.optLong("rechargeOnceLimit", Long.MAX_VALUE);
                }
            } catch (JSONException e) {
                throw new ServerException(e);
            }

            // A successful response with an empty array is treated as a server error.
            if (mPayTypes.isEmpty()) {
                throw new ServerException("RxGetPayTypeListTask pay types can not empty");
            }
        }
    }

    /**
     * Applies two rules in turn. First, a "BANKCARD" entry must have a bank name, tail number and
     * bind id, and a card type BankCard accepts. Second, the process type limits which pay types
     * are allowed. Process types other than recharge, withdraw and transfer skip the second rule.
     */
    private void checkPayType(PayType payType, String processType) throws ServerException {
        if (TextUtils.equals(payType.mPayType, "BANKCARD")) {
            BankCard bankCard = payType.mBankCard;
            if (!AppUtils.allNotEmpty(bankCard.mBankName,
                    bankCard.mCardTailNum, bankCard.mBindId)) {
                throw new ServerException("GetPayTypeListTask Bank Card bankName or "
                        + "cardTailNum or bindId is null");
            } else if (!BankCard.isValidCardType(bankCard.mCardType)) {
                throw new ServerException("GetPayTypeListTask Bank Card cardType is invalid");
            }

        }

        // Recharge and withdraw allow "BANKCARD" and "BINDCARD"; transfer also allows "BANLANCE".
        // For example, a "BINDCARD" entry passes under TRANSFER, but a "BANLANCE" entry under
        // RECHARGE throws.
        if (TextUtils.equals(processType, ProcessInfo.RECHARGE)) {
            if (!TextUtils.equals(payType.mPayType, "BANKCARD") && !TextUtils.equals(
                    payType.mPayType, "BINDCARD")) {
                throw new ServerException("GetPayTypeListTask recharge process pay type"
                        + " invalid:" + payType.mPayType);
            }
        } else if (TextUtils.equals(processType, ProcessInfo.WITHDRAW)) {
            if (!TextUtils.equals(payType.mPayType, "BANKCARD") &&
                    !TextUtils.equals(payType.mPayType, "BINDCARD")) {
                throw new ServerException("GetPayTypeListTask withdraw process pay"
                        + " type invalid:" + payType.mPayType);
            }
        } else if (TextUtils.equals(processType, ProcessInfo.TRANSFER)) {
            if (!TextUtils.equals(payType.mPayType, "BANKCARD") &&
                    !TextUtils.equals(payType.mPayType, "BINDCARD") &&
                    !TextUtils.equals(payType.mPayType, "BANLANCE")) {
                throw new ServerException("GetPayTypeListTask transfer process pay"
                        + " type invalid:" + payType.mPayType);
            }
        }
    }
}
