/*
 * Parses one page of the trade list after the base parse, building a TradeRecord for each
 * tradeList element. Every field is read with a throwing getter, and each record is further
 * checked for non-empty text, an accepted status, a direction of exactly IN or OUT, and a
 * non-negative time. A single bad record throws ServerException and fails the whole page; it is
 * not skipped.
 */
package com.norlatix.traderecord.data;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecordListResult extends NorlatixResponse {

    public ArrayList<TradeRecord> mTradeList = new ArrayList<>();

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        try {
            // tradeList is required; an empty array leaves mTradeList empty without error.
            JSONArray tradeArray = response.getJSONArray("tradeList");
            for (int i = 0; i < tradeArray.length(); i++) {
                TradeRecord tradeRecord = new TradeRecord();
                JSONObject tradeObj = tradeArray.getJSONObject(i);
                tradeRecord.tradeId = tradeObj.getString("tradeId");
                tradeRecord.tradeTypeTag = tradeObj.getString("tradeTypeTag");
                tradeRecord.tradeTypeDesc = tradeObj.getString("tradeTypeDesc");
                tradeRecord.tradeTime = tradeObj.getLong("tradeTime");
                tradeRecord.tradeAmount = tradeObj.getLong("tradeAmount");
                tradeRecord.moneyFlow = tradeObj.getString("moneyFlow");
                tradeRecord.scenarioDesc = tradeObj.getString("scenarioDesc");
                tradeRecord.productName = tradeObj.getString("productName");
                tradeRecord.tradeStatus = tradeObj.getInt("tradeStatus");
                tradeRecord.tradeStatusDesc = tradeObj.getString("tradeStatusDesc");
                tradeRecord.contentDesc = tradeObj.getString("contentDesc");
                // All four of these strings must pass AppUtils.allNotEmpty; tradeTypeTag,
                // tradeTypeDesc, scenarioDesc and productName only need to be present.
                if (!AppUtils.allNotEmpty(tradeRecord.tradeId,
                        tradeRecord.tradeStatusDesc,
                        tradeRecord.contentDesc,
                        tradeRecord.moneyFlow)) {
                    throw new ServerException("result has error");
                }

                // Which status codes are accepted is decided by TradeRecord.isValidTradeStatus.
                if (!TradeRecord.isValidTradeStatus(tradeRecord.tradeStatus)) {
                    throw new ServerException("result has error");
                }

                // The comparison is case-sensitive, so a direction of "in" is rejected.
                if (!TextUtils.equals(tradeRecord.moneyFlow,
                        "IN")
                        && !TextUtils.equals(tradeRecord.moneyFlow,
                        "OUT")) {
                    throw new ServerException("result has error");
                }

                // A time of 0 passes and -1 fails.
                if (tradeRecord.tradeTime < 0) {
                    throw new ServerException("result has error");
                }

                mTradeList.add(tradeRecord);
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }

    }
}
