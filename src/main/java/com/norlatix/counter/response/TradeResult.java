/*
 * Parses the trade-pay query reply from CounterApi.queryTradePay, letting only a successful status
 * return normally. doParse reads the optional strings first, then checks tradeStatus:
 * TRADE_SUCCESS needs a result and a non-negative actualPayAmount, while cancelled or closed
 * throws QueryFailedStatus and WAIT_PAY throws QueryTimeoutStatus. Both of those exceptions carry
 * the description, the return URL and an optional button promotion. amountDetail is read only on
 * success, into a PayDisplayInfo kept only when its six strings pass the check.
 */
package com.norlatix.counter.response;

import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.http.NorlatixResponse;
import com.norlatix.common.util.AppUtils;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.checkout.PayDisplayInfo;
import com.norlatix.counter.model.PromotionInfo;
import com.norlatix.wallet.error.QueryFailedStatus;
import com.norlatix.wallet.error.QueryTimeoutStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付状态
 */
public class TradeResult extends NorlatixResponse {
    private static final String LOG_TAG = "TradeStatus";

    public static final String STATUS_WAIT_PAY = "WAIT_PAY";
    public static final String STATUS_TRADE_SUCCESS = "TRADE_SUCCESS";
    public static final String STATUS_TRADE_CANCEL = "TRADE_CANCEL";
    public static final String STATUS_TRADE_CLOSED = "TRADE_CLOSED";

    public String mTradeStatus;
    public String mTradeStatusDesc;
    public long mActualPayAmount;
    public String mTradeResult;
    public String mReturnUrl;
    public String mPayResultDesc;
    public String mGuidePayType;
    public String mProtocolTitle;
    public String mProtocolUrl;
    public PayDisplayInfo mOrderAmountInfo;


    /**
     * 是否已经取消或关闭
     */
    private boolean isCancelledOrClosed() {
        return STATUS_TRADE_CANCEL.equals(mTradeStatus) || STATUS_TRADE_CLOSED.equals(mTradeStatus);
    }

    /**
     * 是否合法的支付状态
     */
    private boolean isValidStatus() {
        return TextUtils.equals(mTradeStatus, STATUS_TRADE_SUCCESS) ||
                TextUtils.equals(mTradeStatus, STATUS_TRADE_CANCEL) ||
                TextUtils.equals(mTradeStatus, STATUS_TRADE_CLOSED) ||
                TextUtils.equals(mTradeStatus, STATUS_WAIT_PAY);
    }

    /**
     * 是否等待支付状态
     */
    private boolean isWaitingPay() {
        return STATUS_WAIT_PAY.equals(mTradeStatus);
    }

    @Override
    protected void doParse(JSONObject response) throws PaymentException {
        try {
            // An absent tradeStatus throws JSONException, which is turned into ServerException
            // below; each optString field falls back to an empty string, so none of these fields
            // is null afterwards.
            mTradeStatus = response.getString("tradeStatus");
            mTradeStatusDesc = response.optString("tradeStatusDesc");
            mTradeResult = response.optString("result");
            mReturnUrl = response.optString("returnUrl");
            mPayResultDesc = response.optString("payResultDesc");
            mGuidePayType = response.optString("guidePayType");
            mProtocolTitle = response.optString("protocolTitle");
            mProtocolUrl = response.optString("protocolUrl");

            // Any status outside the four constants stops parsing here, so the branches below
            // cover every remaining case.
            if (!isValidStatus()) {
                throw new ServerException("trade status is invalid");
            }

            if (isSuccess()) {
                mActualPayAmount = response.getLong("actualPayAmount");
                // Both checks throw ServerException: a result that AppUtils.allNotEmpty rejects
                // fails, and so does an amount of -1, while an amount of 0 passes.
                if (!AppUtils.allNotEmpty(mTradeResult)) {
                    throw new ServerException("trade result can not be null");
                }

                if (mActualPayAmount < 0) {
                    throw new ServerException("trade amount invalid");
                }
            } else if (isCancelledOrClosed()) {
                // The button promotion is parsed leniently, so a malformed or absent buttonEntry
                // still yields this exception, carrying a null promotion.
                throw new QueryFailedStatus(mTradeStatusDesc, mReturnUrl, parseButtonEntry(response));
            } else if (isWaitingPay()) {
                throw new QueryTimeoutStatus(mTradeStatusDesc, mReturnUrl, parseButtonEntry(response));
            }

            // Reached only for TRADE_SUCCESS, since every other status threw above; an absent
            // amountDetail leaves mOrderAmountInfo null.
            JSONObject orderAmountJson = response.optJSONObject("amountDetail");
            if (orderAmountJson != null) {
                mOrderAmountInfo = parseOrderAmountInfo(orderAmountJson);
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
    }

    @Override
    public boolean isSuccess() {
        return STATUS_TRADE_SUCCESS.equals(mTradeStatus);
    }

    /**
     * Returns null when buttonEntry is absent; an absent entry or title, or a PaymentException
     * raised while building the promotion, is logged at debug level and also yields null, so it
     * never aborts doParse.
     */
    private PromotionInfo.Promotion parseButtonEntry(JSONObject data) {
        PromotionInfo.Promotion promotion = null;
        try {
            JSONObject buttonEntry = data.optJSONObject("buttonEntry");
            if (buttonEntry != null) {
                Entry entry = EntryFactory.fromJson(buttonEntry.getJSONObject("entry"));
                promotion = PromotionInfo.Promotion.createButton(buttonEntry.getString("title"), entry);
            }
        } catch (JSONException | PaymentException e) {
            WalletLogger.debug(LOG_TAG, "parse button promotion failed", e);
        }
        return promotion;
    }

    /**
     * The six strings go to AppUtils.allNotEmpty together; an absent key such as extraValue
     * becomes an empty string through optString, and when the check fails null is returned instead
     * of a partly filled object.
     */
    private PayDisplayInfo parseOrderAmountInfo(JSONObject data) {
        String orderTitle = data.optString("priceTitle");
        String orderValue = data.optString("priceValue");
        String couponTitle = data.optString("couponTitle");
        String couponValue = data.optString("couponValue");
        String extraTitle = data.optString("extraTitle");
        String extraValue = data.optString("extraValue");
        if (AppUtils.allNotEmpty(orderTitle, orderValue, couponTitle, couponValue, extraTitle, extraValue)) {
            PayDisplayInfo info = new PayDisplayInfo();
            info.setOrderTitle(orderTitle)
                    .setOrderValue(orderValue)
                    .setCouponTitle(couponTitle)
                    .setCouponValue(couponValue)
                    .setExtraTitle(extraTitle)
                    .setExtraValue(extraValue);
            return info;
        }

        return null;
    }
}
