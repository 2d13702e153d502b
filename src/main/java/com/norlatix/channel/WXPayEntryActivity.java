/*
 * Handles WeChat pay callbacks. It rebuilds the API object from the app id WXPay saved in the
 * default SharedPreferences, and handleIntent then dispatches to onReq or onResp. Both are
 * forwarded as Bundles to the pay callback in WxEntryRegister. Responses finish the activity,
 * while requests leave it open.
 */
package com.norlatix.channel;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.norlatix.common.base.pub.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    public static final String TAG = "UPaySdk_WXEntryActivity";

    @Override
    public void doCreate(Bundle savedInstanceState) {
        super.doCreate(savedInstanceState);
        String appId = readAppId();
        // readAppId returns "" when no id has been saved; the intent is then not handled at all.
        if (TextUtils.isEmpty(appId)) {
            Log.d(TAG, "appid is empty, do return");
            finish();
            return;
        }
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are forwarded as well, though WXPay's callback has an empty onRequest.
        WXEntryCallback callback = WxEntryRegister.get().getWxPayCallback();
        if (callback != null) {
            Bundle args = new Bundle();
            baseReq.toBundle(args);
            callback.onRequest(baseReq.getType(), args);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "onResp " + baseResp.getType());
        WXEntryCallback callback = WxEntryRegister.get().getWxPayCallback();
        if (callback != null) {
            Bundle args = new Bundle();
            baseResp.toBundle(args);
            callback.onResponse(baseResp.getType(), args);
        }
        // Finishes even when no callback is registered, so the response is dropped.
        finish();
    }

    public String readAppId() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(WXPay.KEY_WEIXIN_APPID, "");
    }
}
