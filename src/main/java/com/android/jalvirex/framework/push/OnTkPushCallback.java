/*
 * Narrows IPush to the callback type used by the subscription requests, redeclaring
 * pushQuotationData with a non-null JSON argument.
 */
package com.android.jalvirex.framework.push;

import androidx.annotation.NonNull;

import com.android.jalvirex.framework.push.interfaces.IPush;

import org.json.JSONObject;

/**
 * 推送接口
 */

public interface OnTkPushCallback extends IPush {

    @Override
    void pushQuotationData(int result, @androidx.annotation.NonNull JSONObject jsonObject);
}
