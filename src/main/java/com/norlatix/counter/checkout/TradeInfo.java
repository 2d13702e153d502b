/*
 * Holds pay, validation and trade type labels set through chained setters, and joins them into one
 * string for tracking.
 */
package com.norlatix.counter.checkout;

import android.text.TextUtils;

import java.util.ArrayList;

public class TradeInfo {
    private String payType;
    private String validateType;
    private String tradeType;

    public String getPayType() {
        return payType;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getValidateType() {
        return validateType;
    }

    @Override
    public String toString() {
        // Null parts are skipped and the order is fixed: pay "card", validate "pwd" and trade
        // "Pay" give "card_pwd_Pay", and without a validate type the result is "card_Pay".
        ArrayList<String> types = new ArrayList<>();
        if (payType != null) {
            types.add(payType);
        }
        if (validateType != null) {
            types.add(validateType);
        }
        if (tradeType != null) {
            types.add(tradeType);
        }
        return TextUtils.join("_", types);
    }

    public TradeInfo setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public TradeInfo setTradeType(String tradeType) {
        this.tradeType = tradeType;
        return this;
    }

    public TradeInfo setValidateType(String validateType) {
        this.validateType = validateType;
        return this;
    }
}
