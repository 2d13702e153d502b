/*
 * Parses the list of trade types after the base parse. Each entry needs an int id plus a non-empty
 * description and tag. A missing key, wrong type or empty text fails the whole parse with
 * ServerException. The string constants name tag values, but this parser never compares tags
 * against them, so any tag is kept.
 */
package com.norlatix.traderecord.data;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeTypeListResult extends NorlatixResponse {
    // 消费类交易
    public static final String CONSUME_TYPE = "consume";
    // 转账类交易
    public static final String TRANSFER_TYPE = "transfer";
    // 充值
    public static final String CHARGE_TYPE = "charge";
    // 提现
    public static final String WITHDRAW_TYPE = "withdraw";
    // 红包
    public static final String RED_ENVELOP_TYPE = "redEnvelop";
    // 退款
    public static final String REFUND_TYPE = "refund";

    public ArrayList<TradeType> mTradeTypes = new ArrayList<>();

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        JSONArray typeListArray = null;
        try {
            typeListArray = response.getJSONArray("transTypeList");

            // The length is read once; an empty transTypeList yields an empty mTradeTypes.
            int size = typeListArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject itemObject = typeListArray.getJSONObject(i);
                TradeType item = new TradeType();
                item.typeId = itemObject.getInt("transTypeId");
                item.label = itemObject.getString("transTypeDesc");
                if (TextUtils.isEmpty(item.label)) {
                    throw new ServerException("trade type label is empty");
                }

                // The tag is read only after the label check, so an entry with an empty label
                // fails on the label before its tag is examined.
                item.tag = itemObject.getString("typeTag");
                if (TextUtils.isEmpty(item.tag)) {
                    throw new ServerException("trade type tag is empty");
                }

                mTradeTypes.add(item);
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }
}
