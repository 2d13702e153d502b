/*
 * Base model for one pay method, filled from JSON by parseInto and extended by InstallmentPay and
 * CardListInfo. parseInto is generic and returns this cast to the caller's type, so subclass
 * factories call it first on their own instance and then use payName to parse their extra fields.
 * visible and position are not read from JSON. checkStatus comes from JSON and can later be
 * overwritten through setCheckStatus.
 */
package com.norlatix.ucashier.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayType implements Serializable {
    /**
     * The checkStatus value that isCheckStatusOk and setCheckStatus(true) treat as OK. Every other
     * value, including the default 0, is not OK.
     */
    public static final int PAY_FLAG_DEFAULT = 1;
    // 是否可见，不存在于JSON数据中
    public boolean visible;

    public static final int PAY_TYPE_NORMAL = 1;
    public static final int PAY_TYPE_INSTALLMENT = 2;

    public int payType;

    public static final int PAY_TYPE_FIXED = 1;

    // 计费类型
    public int chargeType;
    /**
     * payName values are compared with TextUtils.equals, which is case-sensitive and treats two
     * nulls as equal.
     */
    public static final String PAY_NAME_NORLATIX = "NORLATIX";
    public static final String PAY_NAME_ALIPAY = "ALIPAY";
    public static final String PAY_NAME_TENPAY = "TENPAY";
    public static final String PAY_NAME_WEIXINPAY = "WEIXINPAY";
    public static final String PAY_NAME_NORLATIX_NFC = "NORLATIX_NFC";
    public static final String PAY_NAME_UNION_PAY = "UNION_PAY";
    public static final String PAY_NAME_NORLATIX_CREDIT_CARD_FQ = "NORLATIX_CREDIT_CARD_FQ";
    public static final String PAY_NAME_XIAOMI_FQ = "XIAOMI_FQ";
    public static final String PAY_NAME_ALIPAY_FQ = "ALIPAY_FQ";

    public String payName;
    public String payTitle;
    public String payIconUrl;
    protected String payTip;
    public String payTipExt;

    public int checkStatus;
    private long discountAmount;

    private int position;
    public boolean recommended;

    public String suffixIconUrl;
    public List<String> activityList;

    public void setPosition(int position) {
        this.position = position;
    }

    public List<String> getActivityList() {
        return activityList;
    }

    public long getDiscountAmount() {
        return discountAmount;
    }

    public int getPosition() {
        return position;
    }

    public boolean isCheckStatusOk() {
        return checkStatus == PAY_FLAG_DEFAULT;
    }

    public boolean isNorlatixCreditCardFq() {
        return TextUtils.equals(PAY_NAME_NORLATIX_CREDIT_CARD_FQ, payName);
    }

    public boolean isAlipayFq() {
        return TextUtils.equals(PAY_NAME_ALIPAY_FQ, payName);
    }

    public boolean isNorlatix() {
        return TextUtils.equals(PAY_NAME_NORLATIX, payName);
    }

    public boolean isXiaomiFq() {
        return TextUtils.equals(PAY_NAME_XIAOMI_FQ, payName);
    }

    public static PayType fromJson(JSONObject json) throws JSONException {
        PayType payType = new PayType();
        return payType.parseInto(json);
    }

    /**
     * Joins the activity entries with single spaces, so ["A", "B"] gives "A B". trim also strips
     * leading spaces of the first entry and trailing spaces of the last. A null or empty list
     * gives an empty string.
     */
    public String getActivityText() {
        if (activityList == null || activityList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : activityList) {
            sb.append(s).append(" ");
        }
        return sb.toString().trim();
    }

    /**
     * chargeType, payType, payName, payTitle and payIconUrl are required and throw JSONException
     * when missing. The optional keys default to an empty string, 0 or false. The cast is
     * unchecked: a T that this object's class does not match fails with ClassCastException at the
     * caller.
     */
    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public <T extends PayType> T parseInto(JSONObject json) throws JSONException {
        this.chargeType = json.getInt(UCashierKeys.CHARGE_TYPE);
        this.payType = json.getInt(UCashierKeys.PAY_TYPE);
        this.payName = json.getString(UCashierKeys.PAY_NAME);
        this.payTitle = json.getString(UCashierKeys.PAY_TITLE);
        this.payIconUrl = json.getString(UCashierKeys.PAY_ICON_URL);
        this.payTip = json.optString(UCashierKeys.PAY_TIP);
        this.payTipExt = json.optString(UCashierKeys.PAY_TIP_EXT);
        this.checkStatus = json.optInt(UCashierKeys.CHECK_STATUS, 0);
        this.discountAmount = json.optLong(UCashierKeys.DISCOUNT_AMOUNT);
        this.recommended = json.optBoolean(UCashierKeys.IS_RECOMMEND);
        this.suffixIconUrl = json.optString(UCashierKeys.SUFFIX_ICON_URL);
        // A fresh list is created on each call, so parsing twice does not append to the old
        // entries.
        this.activityList = new ArrayList<String>();
        JSONArray activityArray = json.optJSONArray(UCashierKeys.ACTIVITY_LIST);
        if (activityArray != null && activityArray.length() > 0) {
            for (int index = 0; index < activityArray.length(); index++) {
                this.activityList.add(activityArray.getString(index));
            }
        }
        return (T) this;
    }

    /**
     * Maps true to PAY_FLAG_DEFAULT and false to 0, replacing any other value that came from the
     * JSON.
     */
    public void setCheckStatus(boolean isCheckStatus) {
        if (isCheckStatus) {
            this.checkStatus = PayType.PAY_FLAG_DEFAULT;
        } else {
            this.checkStatus = 0;
        }
    }
}
