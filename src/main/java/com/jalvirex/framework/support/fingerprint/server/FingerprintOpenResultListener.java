/*
 * Result listener for the opening flow: on success it first runs the base behaviour, then also
 * saves the captured system fingerprint IDs under the business tag set by the local server, so two
 * entries are written.
 */
package com.jalvirex.framework.support.fingerprint.server;

import android.text.TextUtils;

import com.jalvirex.framework.support.message.TkPluginMsgHelper;

import org.json.JSONObject;

/**
 * 功能描述：指纹开通监听
 */
public class FingerprintOpenResultListener extends FingerprintResultListener {
    private String mBusinessTag;

    @Override
    public void onAuthenticateSuccess() {
        super.onAuthenticateSuccess();
        // Nothing extra is written when no tag was set or init captured no system IDs.
        if (!TextUtils.isEmpty(mBusinessTag) && !TextUtils.isEmpty(sysFingerprintIds)) {
            try {
                // 将用于本地开通指纹校验的本地指纹 ID 集合，存储到本地
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", mBusinessTag);
                jsonObject.put("value", sysFingerprintIds);
                jsonObject.put("isEncrypt", "1");
                TkPluginMsgHelper.getInstance().call(50042, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBusinessTag(String tag) {
        mBusinessTag = tag;
    }
}
