/*
 * Models one cashier order parsed from a JSON object: trade details, display texts, exit-tip
 * settings, a theme, and three lists of pay methods. fromJson reads the scalar fields and builds
 * the Order with the current time as createTime. It then fills payTypes, morePayTypes and
 * bottomPayTypes, turning each element into a PayType subclass through parsePayType. The scalar
 * fields are final; the lists are final references but are returned directly, so callers share and
 * can modify them. getSelectedPosition picks the initially selected main pay method from each
 * entry's checkStatus.
 */
package com.norlatix.ucashier.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息
 */
public final class Order implements Serializable {
    /**
     * Local clock time in milliseconds, taken when fromJson ran; it does not come from the JSON.
     */
    private final long createTime;
    private final String tradeId;
    private final String merchantName;
    private final String productName;
    /**
     * fromJson copies totalFee as is; nothing in this class applies a coupon or discount to it.
     */
    private final long totalFee;
    private final String deviceId;
    private final String helpUrl;
    private final String noticeMessage;
    /**
     * Holds Integer.MIN_VALUE, widened to long, when the JSON has no remainingTime, which keeps an
     * absent value distinct from zero or any positive time.
     */
    private final long remainingTime;

    // 是否在退出时弹出提示
    private final boolean showExitTip;
    /**
     * Empty when the key is absent, because optString defaults to an empty string; the same holds
     * for helpUrl and noticeMessage.
     */
    private final String tipsWhenExit;

    /**
     * Built by ThemeConfig.fromJson from the whole order object, not from a nested key read in
     * this class.
     */
    private final ThemeConfig themeInfo;

    private final List<PayType> payTypes;
    private final List<PayType> morePayTypes;

    /**
     * Filled from bottomPayTypes. Unlike the other two lists, it is not counted by
     * getPayTypeCount.
     */
    private final List<PayType> bottomPayTypes;

    private Order(long createTime,
                  String tradeId,
                  String merchantName,
                  String productName,
                  long realTotalFee,
                  String deviceId,
                  String helpUrl,
                  String noticeMessage,
                  long remainingTime,
                  boolean showExitTip,
                  String tipsWhenExit,
                  ThemeConfig themeInfo) {
        this.createTime = createTime;
        this.tradeId = tradeId;
        this.productName = productName;
        this.totalFee = realTotalFee;
        this.merchantName = merchantName;
        this.deviceId = deviceId;
        this.helpUrl = helpUrl;
        this.noticeMessage = noticeMessage;
        this.remainingTime = remainingTime;
        this.showExitTip = showExitTip;
        this.tipsWhenExit = tipsWhenExit;
        this.themeInfo = themeInfo;

        this.payTypes = new ArrayList<PayType>();
        this.morePayTypes = new ArrayList<PayType>();
        this.bottomPayTypes = new ArrayList<>();
    }

    /**
     * tradeId, merchantName, productName, totalFee and deviceId are required and throw
     * JSONException when missing; the other scalars fall back to defaults. The three pay-type
     * arrays are optional, and a missing or empty one leaves its list empty.
     */
    public static Order fromJson(JSONObject json) throws JSONException {
        String tradeId = json.getString(UCashierKeys.TRADE_ID);
        String merchantName = json.getString(UCashierKeys.MERCHANT_NAME);
        String productName = json.getString(UCashierKeys.PRODUCT_NAME);
        long realTotalFee = json.getLong(UCashierKeys.TOTAL_FEE);
        String deviceId = json.getString(UCashierKeys.DEVICE_ID);
        String helpUrl = json.optString(UCashierKeys.HELP_URL);
        String noticeMessage = json.optString(UCashierKeys.NOTICE_MESSAGE);
        long remainingTime = json.optLong(UCashierKeys.REMAINING_TIME, Integer.MIN_VALUE);
        boolean showExitTip = json.optBoolean(UCashierKeys.SHOW_EXIT_TIP);
        String tipsWhenExit = json.optString(UCashierKeys.TIPS_WHEN_EXIT);

        ThemeConfig themeInfo = ThemeConfig.fromJson(json);
        Order order =
                new Order(System.currentTimeMillis(),
                        tradeId,
                        merchantName,
                        productName,
                        realTotalFee,
                        deviceId,
                        helpUrl,
                        noticeMessage,
                        remainingTime,
                        showExitTip,
                        tipsWhenExit,
                        themeInfo
                );

        JSONArray payTypesArray = json.optJSONArray(UCashierKeys.PAY_TYPES);
        if (payTypesArray != null && payTypesArray.length() > 0) {
            for (int index = 0; index < payTypesArray.length(); index++) {
                // An element that is not an object, or that lacks a required key, aborts the whole
                // order rather than being skipped. Only a null result from a parser is dropped.
                PayType payType = parsePayType(payTypesArray.getJSONObject(index));
                if (payType != null) {
                    order.payTypes.add(payType);
                }
            }
        }
        JSONArray morePayTypesArray = json.optJSONArray(UCashierKeys.MORE_PAY_TYPES);
        if (morePayTypesArray != null && morePayTypesArray.length() > 0) {
            for (int index = 0; index < morePayTypesArray.length(); index++) {
                PayType payType = parsePayType(morePayTypesArray.getJSONObject(index));
                if (payType != null) {
                    order.morePayTypes.add(payType);
                }
            }
        }

        JSONArray bottomPayTypesArray = json.optJSONArray(UCashierKeys.BOTTOM_PAY_TYPES);
        if (bottomPayTypesArray != null && bottomPayTypesArray.length() > 0) {
            for (int index = 0; index < bottomPayTypesArray.length(); index++) {
                PayType payType = parsePayType(bottomPayTypesArray.getJSONObject(index));
                if (payType != null) {
                    order.bottomPayTypes.add(payType);
                }
            }
        }
        return order;
    }

    /**
     * payName picks the subclass: NORLATIX becomes CardListInfo, the three installment names become
     * InstallmentPay, and all others become a plain PayType. A missing payName throws.
     */
    private static PayType parsePayType(JSONObject json) throws JSONException {
        String payName = json.getString(UCashierKeys.PAY_NAME);
        if (TextUtils.equals(PayType.PAY_NAME_NORLATIX, payName)) {
            return CardListInfo.fromJson(json);
        } else if (
                TextUtils.equals(PayType.PAY_NAME_NORLATIX_CREDIT_CARD_FQ, payName)
                        || TextUtils.equals(PayType.PAY_NAME_XIAOMI_FQ, payName)
                        || TextUtils.equals(PayType.PAY_NAME_ALIPAY_FQ, payName)) {
            return InstallmentPay.fromJson(json);
        } else {
            return PayType.fromJson(json);
        }
    }

    /**
     * Returns -1 for an empty payTypes list, the index of the first entry whose checkStatus equals
     * PAY_FLAG_DEFAULT, or 0 when no entry does. For example, checkStatus values 0, 1, 1 give 1,
     * and 0, 0 give 0. Only payTypes is searched.
     */
    public int getSelectedPosition() {
        if (payTypes.isEmpty()) {
            return -1;
        }
        for (int index = 0; index < payTypes.size(); index++) {
            PayType payType = payTypes.get(index);
            if (payType.isCheckStatusOk()) {
                return index;
            }
        }
        return 0;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public List<PayType> getMorePayTypes() {
        return morePayTypes;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    /**
     * Counts payTypes and morePayTypes only; for example, 3 main and 2 more give 5. bottomPayTypes
     * are left out.
     */
    public int getPayTypeCount() {
        return payTypes.size() + morePayTypes.size();
    }

    public String getProductName() {
        return productName;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public ThemeConfig getThemeInfo() {
        return themeInfo;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public String getTradeId() {
        return tradeId;
    }

    /**
     * True when at least one element of morePayTypes was parsed.
     */
    public boolean hasMorePayTypes() {
        return morePayTypes != null && !morePayTypes.isEmpty();
    }

    public boolean isShowExitTip() {
        return showExitTip;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTipsWhenExit() {
        return tipsWhenExit;
    }

    public List<PayType> getBottomPayTypes() {
        return bottomPayTypes;
    }
}
