/*
 * Receives WeChat OpenSDK callbacks delivered to this activity and forwards each response to the
 * mini-program pay callback registered in WxEntryRegister. The API object is built in onCreate and
 * reused in onNewIntent, so both a fresh launch and a relaunch of a live instance are handled.
 * Each response finishes the activity; requests are only logged.
 */
package com.norlatix.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chinaums.pppay.a.e_2;
import com.norlatix.register.WXEntryCallback;
import com.norlatix.register.WxEntryRegister;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "UPaySdk_WXEntryActivity";

    private IWXAPI mWxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate called, savedInstance is null: " + (savedInstanceState == null));
        // The string read through e_2 is used as the app id for createWXAPI; handleIntent then
        // calls onReq or onResp on this activity.
        String appId = e_2.a(getApplicationContext()).b();
        mWxApi = WXAPIFactory.createWXAPI(this, appId);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        Log.d(TAG, "WXEntryActivity --- onNewIntent");
        // setIntent makes getIntent return the new intent, so the handleIntent call below reads it
        // instead of the launch intent.
        setIntent(intent);
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onRequest called");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WXEntryCallback callback = WxEntryRegister.get().getMiniProPayCallback();
        Log.d(TAG, "onResponse called, callback is null: " + (callback == null));
        if (callback != null) {
            Bundle args = new Bundle();
            // The response is flattened into a Bundle so the callback, such as WxPayMiniPro's, can
            // rebuild a typed response with fromBundle.
            baseResp.toBundle(args);
            callback.onResponse(baseResp.getType(), args);
        }
        // finish runs whether or not a callback is registered, so a response with no listener is
        // dropped.
        finish();
    }
}
