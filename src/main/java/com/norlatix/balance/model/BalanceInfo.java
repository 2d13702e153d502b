/*
 * Parses the balance response into public fields after the base response parsing runs. A first
 * block reads the required balance, status and three permission flags, and rejects negative
 * balances or unknown statuses. A second block reads the listItemEntry array into function items.
 * Any missing or mistyped field surfaces as a ServerException, so callers get either a fully
 * validated object or a failure.
 */
package com.norlatix.balance.model;

import android.text.TextUtils;

import com.norlatix.common.data.ApiResult;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额信息
 *
 */
public class BalanceInfo extends NorlatixResponse implements Serializable {
    /**
     * These are the only three status values the parser accepts; anything else fails parsing.
     */
    public static final String STATUS_NORMAL = "NORMAL";
    public static final String STATUS_FROZEN = "FROZEN";
    public static final String STATUS_CLOSED = "CLOSED";

    public ApiResult mResponseHeader;
    /**
     * The view displays this raw integer through AppUtils.formatFenToYuan.
     */
    public long mUserBalance;
    public String mUserBalanceStatus;
    public boolean mIsChargeValid;
    public boolean mIsWithdrawValid;
    public boolean mIsTransferValid;
    public ArrayList<BalanceFunctionItem> mBalanceMoreFunctionList
            = new ArrayList<BalanceFunctionItem>();

    /**
     * Uses TextUtils.equals, so a null status returns false instead of throwing.
     */
    public static boolean isValidStatus(String status) {
        return TextUtils.equals(status, STATUS_NORMAL)
                || TextUtils.equals(status, STATUS_FROZEN)
                || TextUtils.equals(status, STATUS_CLOSED);
    }

    @Override
    protected void doParse(JSONObject jsonObject) throws PaymentException {
        // Base parsing runs first; the fields below are read only after it succeeds.
        super.doParse(jsonObject);

        try {
            mUserBalance = jsonObject.getLong("balance");
            mUserBalanceStatus = jsonObject.getString("userStatus");
            mIsChargeValid = jsonObject.getBoolean("isChargeValid");
            mIsWithdrawValid = jsonObject.getBoolean("isWithdrawValid");
            mIsTransferValid = jsonObject.getBoolean("isTransferValid");

            // Zero is accepted: for example, -1 throws, while 0 and 150 pass.
            if (mUserBalance < 0) {
                throw new ServerException("Balance userBalance is invalid");
            }

            if (!isValidStatus(mUserBalanceStatus)) {
                throw new ServerException("Balance userBalance status is invalid");
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }

        try {
            // A missing listItemEntry array, or any item lacking entry, title or summary, fails
            // the whole parse. The dot field is optional and defaults to false. Items are
            // appended, so the list keeps the server's order.
            JSONArray balanceMoreFunctionListJsonArray = jsonObject.getJSONArray("listItemEntry");
            for (int i = 0; i < balanceMoreFunctionListJsonArray.length(); ++i) {
                BalanceFunctionItem balanceBlueTokenBean = new BalanceFunctionItem();

                JSONObject balanceMoreFunctionItemJsonObject = balanceMoreFunctionListJsonArray
                        .getJSONObject(i);
                JSONObject entryJsonObject = balanceMoreFunctionItemJsonObject
                        .getJSONObject("entry");
                Entry entry = EntryFactory.fromJson(entryJsonObject);
                balanceBlueTokenBean.showDot = balanceMoreFunctionItemJsonObject.optBoolean("dot", false);
                balanceBlueTokenBean.title = balanceMoreFunctionItemJsonObject.getString("title");
                balanceBlueTokenBean.summary = balanceMoreFunctionItemJsonObject.getString("summary");
                balanceBlueTokenBean.entry = entry;
                mBalanceMoreFunctionList.add(balanceBlueTokenBean);
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }

    }
}
