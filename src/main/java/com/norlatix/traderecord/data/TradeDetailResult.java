/*
 * Parses a trade detail response after the base parse into three parts: summary entries, timeline
 * steps and grouped detail rows. Required fields are read with throwing JSONObject getters, so a
 * missing key or wrong type raises JSONException, which is rethrown as ServerException. Extra
 * checks reject an unknown direction, an empty name, an empty summary, empty status text, an empty
 * timeline label and a failing detail row. The lists are filled in place as parsing goes.
 */
package com.norlatix.traderecord.data;

import android.text.TextUtils;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.api.TextTriple;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeDetailResult extends NorlatixResponse {

    // 是否可撤销
    public boolean mCanRevoke;
    // 收/支
    public String mMoneyFlow;
    // 交易类别描述
    public String mTradeTypeDesc;

    // 用于显示摘要部分
    public ArrayList<TextTriple> mTraderInfoList = new ArrayList<>();

    // 用于展示时间线的数据
    public final ArrayList<TradeTimelineItem> mTradeTimeLineList = new ArrayList<>();

    // 用于显示详细信息
    public final ArrayList<TradeDetailGroup> mTradeDetailGroupList = new ArrayList<>();

    // 价格
    public long mPrice;

    // 交易状态
    public int mTradeStatus;
    // 交易状态描述
    public String mTradeStatusDesc;

    // 常见问题地址
    public String mFaqUrl;

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        super.doParse(response);

        try {
            // canRevoke alone is optional and defaults to false; every other top-level field below
            // uses a throwing getter.
            mCanRevoke = response.optBoolean("canRevoke", false);
            mFaqUrl = response.getString("faqUrl");
            mPrice = response.getLong("amount");
            mMoneyFlow = response.getString("tradeDirection");
            // An empty direction is accepted, but any other value must be exactly OUT or IN, so
            // "out" in lower case fails the parse.
            if (!TextUtils.isEmpty(mMoneyFlow)
                    && !TextUtils.equals(mMoneyFlow, "OUT")
                    && !TextUtils.equals(mMoneyFlow, "IN")) {
                throw new ServerException("moneyflow is error");
            }
            mTradeTypeDesc = response.getString("tradeTypeDesc");

            JSONArray traderInfoArray = response.getJSONArray("tradeTitleInfo");
            // url and name are required and extraInfo defaults to an empty string; an empty name
            // fails even when a url is present.
            for (int i = 0; traderInfoArray != null && i < traderInfoArray.length(); i++) {
                JSONObject itemObject = traderInfoArray.getJSONObject(i);
                TextTriple traderInfo = new TextTriple();
                traderInfo.primary = itemObject.getString("url");
                traderInfo.secondary = itemObject.getString("name");
                traderInfo.tertiary = itemObject.optString("extraInfo");
                if (TextUtils.isEmpty(traderInfo.secondary)) {
                    throw new ServerException("name is empty");
                }

                mTraderInfoList.add(traderInfo);
            }

            // At least one summary entry is required, so an empty tradeTitleInfo array fails the
            // whole detail.
            if (mTraderInfoList.size() < 1) {
                throw new ServerException("trader info empty");
            }

            mTradeStatus = response.getInt("tradeStatus");
            mTradeStatusDesc = response.getString("tradeStatusDesc");
            if (TextUtils.isEmpty(mTradeStatusDesc)) {
                throw new ServerException("result has error");
            }

            // Unlike the summary, the timeline may be empty; timeLabel and amount default to an
            // empty string and 0, while label, tradeStatus and jointRelevance are required.
            JSONArray timeLineArray = response.getJSONArray("timeDetailInfo");
            for (int i = 0; timeLineArray != null && i < timeLineArray.length(); i++) {
                JSONObject itemObject = timeLineArray.getJSONObject(i);
                TradeTimelineItem timeline = new TradeTimelineItem();
                timeline.label = itemObject.getString("arrayLabel");
                timeline.timeLabel = itemObject.optString("timeLabel");
                timeline.amount = itemObject.optLong("amount");
                timeline.status = itemObject.getInt("tradeStatus");
                timeline.jointRelevance = itemObject.getInt("jointRelevance");
                if (TextUtils.isEmpty(timeline.label)) {
                    throw new ServerException("result has error");
                }

                mTradeTimeLineList.add(timeline);
            }

            // Every group needs a titleDesc key and an orderDetailInfo array; each row's label and
            // value must pass AppUtils.allNotEmpty or the whole parse aborts.
            JSONArray detailGroupArray = response.getJSONArray("detailInfo");
            for (int i = 0; detailGroupArray != null && i < detailGroupArray.length(); i++) {
                JSONObject itemObject = detailGroupArray.getJSONObject(i);
                String title = itemObject.getString("titleDesc");
                JSONArray detailInfoArray = itemObject.getJSONArray("orderDetailInfo");
                TradeDetailGroup detailGroup = new TradeDetailGroup(title);
                for (int j = 0; detailInfoArray != null && j < detailInfoArray.length(); j++) {
                    JSONObject detailItemObject = detailInfoArray.getJSONObject(j);
                    TradeDetailItem detail = new TradeDetailItem();
                    detail.label = detailItemObject.getString("itemDesc");
                    detail.value = detailItemObject.getString("itemValue");
                    if (!AppUtils.allNotEmpty(detail.label, detail.value)) {
                        throw new ServerException("result has error");
                    }

                    detailGroup.addItem(detail);
                }

                // A group is added even if its row array was empty.
                mTradeDetailGroupList.add(detailGroup);
            }

        } catch (JSONException e) {
            // Wrapping the JSON error means callers catch a single ServerException for both
            // malformed and rejected content.
            throw new ServerException(e);
        }
    }
}
